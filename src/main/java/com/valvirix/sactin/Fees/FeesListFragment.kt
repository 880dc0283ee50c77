/*
 * Shows a student's fees as a refreshable list grouped by installment and student, with a total
 * still to pay and a pay button. getFees loads the fee rows. setList turns them into
 * InstallmentModel groups and binds a new FeesListAdapter. getCustomFees then appends one group
 * per custom fee to the same list. The raw rows, the groups and the unpaid subset are kept in
 * fields and rebuilt on each load. Payment screens are started with request code 123, and a
 * RESULT_OK result reloads everything.
 */
package com.valvirix.sactin.Fees

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FeesListFragment : Fragment() {
    var adapter: FeesListAdapter? = null
    /**
     * Fee rows from the last successful load; setList edits their fee_amount in place, so each
     * fresh list must pass through setList only once.
     */
    var mValues: ArrayList<FeesModel> = arrayListOf()
    /**
     * Groups shown by the adapter; setList fills it from mValues, and getCustomFees appends to
     * this same instance afterwards.
     */
    var student_fee_list: ArrayList<InstallmentModel> = arrayListOf()
    /**
     * Fees not marked paid (fee_paid_status not 1), rebuilt by setList and sent whole to
     * PayFeesActivity.
     */
    var unpaid_fees: ArrayList<FeesModel> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_fee_list_student, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let {

            val mtoolbar: Toolbar? = it.findViewById(com.valvirix.sactin.mbemskumarakom.R.id.toolbarLayout)
            mtoolbar?.title = "Fees"
        }
        val swipeRefreshlay=requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)

        swipeRefreshlay.setOnRefreshListener {
            getFees()
        }
        getFees()
        requireView().findViewById<Button>(R.id.textViewPayNow).setOnClickListener{
            // Online payment is currently switched off
            if("".isEmpty())
            {
                context?.let { it1 -> Toasty.warning(it1,"Online Payment Not Available !",Toast.LENGTH_SHORT).show() }
            }
            else{
                if(haspartialpayment()){
                    context?.let { it1 -> Toasty.warning(it1,"Cannot Pay Online! You have partial payments pending. Please contact school",Toast.LENGTH_LONG).show() }
                }
                else{
                    val intent = Intent(requireActivity(), PayFeesActivity::class.java)
                    intent.putExtra("fees", unpaid_fees)
                    startActivityForResult(intent, 123)
                }
            }
        }
    }
    /**
     * Returns true as soon as any unpaid fee has a positive partial_payment_amount. Returns false
     * for an empty unpaid_fees, which holds nothing until setList has run.
     */
    fun haspartialpayment():Boolean
    {
        for(i in unpaid_fees){
            val paid_status=i.fee_paid_status
            val partial_pay=i.partial_payment_amount
            if(paid_status == null || paid_status != 1){
                if(partial_pay!=null && partial_pay >0){
                    return true
                }
            }

        }
        return false

    }

    /**
     * Shows the refresh spinner and hides the no-data text before the request. The fragment must
     * be attached: with no context, the !! on the client throws.
     */
    fun getFees() {
        val swipeRefreshlay=requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshlay.isRefreshing = true
        requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility=View.GONE
        context?.let { APIClient.getInstance()!!.getClient(it) }!!.create(APIInterface::class.java).getStudentFees().enqueue(object : Callback<APIInterface.Model.GetFeesResult> {
            override fun onFailure(call: Call<APIInterface.Model.GetFeesResult>, t: Throwable) {
                // view is null-checked here because the reply can arrive after the view is gone.
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                Log.d("ffffff", t.message.toString())
                context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
            }

            override fun onResponse(call: Call<APIInterface.Model.GetFeesResult>, response: Response<APIInterface.Model.GetFeesResult>) {
                // The user may have left the screen before the reply came; nothing is left to show it in.
                view ?: return
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                if (response.isSuccessful) {
                    // Replaces the rows before setList so the in-place amount edits start from
                    // fresh server values.
                    mValues = response.body()!!.data
                    setList()
                    // Runs only after setList, because setList clears student_fee_list and would
                    // drop any custom groups appended earlier.
                    getCustomFees()
                } else {
                    requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility=View.VISIBLE
                }
            }
        })
    }

    fun getCustomFees() {
        context?.let { APIClient.getInstance()!!.getClient(it) }!!.create(APIInterface::class.java).getCustomFees(SharedPrefManager.getInstance(requireContext()).user.id).enqueue(object : Callback<APIInterface.Model.GetCustomFeeResult> {
            override fun onFailure(call: Call<APIInterface.Model.GetCustomFeeResult>, t: Throwable) {
                Log.d("ffffff", t.message.toString())
                context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
            }

            override fun onResponse(call: Call<APIInterface.Model.GetCustomFeeResult>, response: Response<APIInterface.Model.GetCustomFeeResult>) {
                if (response.isSuccessful) {
                    // Each custom fee is shown as its own entry without installment fees
                    response.body()!!.custom_fee_list?.map{
                        // Custom groups use id 0 and an empty feeslist, with both total_amount and
                        // total_unpaid set to the custom fee_amount, and keep the custom fee
                        // itself in custom_fee.
                        student_fee_list.add( InstallmentModel(0,it.fee_type,it.student_id,it.student?.student_name?:"", arrayListOf(), it.fee_amount, it.fee_amount, it))
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
        })
    }

    /**
     * Walks mValues in order and groups consecutive rows, so rows of one installment and student
     * must be adjacent or they split into several groups. It also sums what is still owed and
     * rebuilds the adapter.
     */
    fun setList() {
        student_fee_list.clear()
        unpaid_fees = arrayListOf()
        // -1 forces a new group for the first row.
        var installment_id = -1
        var student_id = -1
        var total_sum = 0.0
        mValues.forEach {
            // Start a new group whenever the installment or the student changes
            if (installment_id != it.installment_id || student_id != it.student_id) {
                student_fee_list.add(InstallmentModel(it.installment.id, it.installment.fee_installment, it.student_id, it.student_name, arrayListOf()))
                installment_id = it.installment.id
                student_id = it.student_id
            }

            // Concession type 1 is a fixed amount, type 2 a percentage
            if (it.fee_concession_type != null && it.fee_concession_type == 1) {
                it.fee_amount -= it.fee_concession_amount!!
            }

            if (it.fee_concession_type == null || it.fee_concession_type != 2) {
                it.fee_amount = it.fee_amount
            } else {
                it.fee_amount -= it.fee_amount * ((it.fee_concession_amount!!) / 100)
            }

            if (it.fee_fine != null)
                it.fee_amount += it.fee_fine

            // total_amount takes each fee after concession and fine but before partial payment.
            // Example: fee 1000 with fixed concession 100 and fine 50 adds 950 here.
            student_fee_list[student_fee_list.size - 1].total_amount = student_fee_list[student_fee_list.size - 1].total_amount + it.fee_amount

            // Continuing the example, a partial payment of 200 leaves fee_amount 750, which the
            // unpaid branch adds to total_unpaid and total_sum.
            if (it.partial_payment_amount != null) {
                it.fee_amount-=it.partial_payment_amount
            }

            if (it.fee_paid_status == null || it.fee_paid_status != 1) {
                student_fee_list[student_fee_list.size - 1].total_unpaid = student_fee_list[student_fee_list.size - 1].total_unpaid + it.fee_amount
                unpaid_fees.add(it)
                total_sum += it.fee_amount
            }

            // Paid fees still join the group for display, but only unpaid ones count toward totals
            // owed.
            student_fee_list[student_fee_list.size - 1].feeslist.add(it)
        }
        // The pay button is shown only when something is unpaid.
        if(unpaid_fees.size == 0){
            requireView().findViewById<Button>(R.id.textViewPayNow)?.visibility=View.GONE
        }
        else{
            requireView().findViewById<Button>(R.id.textViewPayNow)?.visibility=View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.textViewAmount)?.text="₹ " + total_sum.toString()
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = FeesListAdapter(student_fee_list, object : FeesListAdapter.OnListClickListener {
            override fun onListClick(item: InstallmentModel) {
                // Only the group's first fee is checked: the receipt opens when that fee is marked
                // paid, and tapping other rows does nothing.
                if (item.feeslist[0].fee_paid_status != null && item.feeslist[0].fee_paid_status == 1) {
                    val intent = Intent(requireActivity(), FeesRecieptActivity::class.java)
                    intent.putExtra("installment", item)
                    startActivity(intent)
                }
            }

            override fun onPayClick(item: InstallmentModel) {
                  // Online payment is currently switched off
                  if("".isEmpty())
                {
                    context?.let { it1 -> Toasty.warning(it1,"Online Payment Not Available !",Toast.LENGTH_SHORT).show() }
                }
                else{
                    val intent = Intent(requireActivity(), PayFeesActivity::class.java)
                    intent.putExtra("fees", item.feeslist)
                    startActivityForResult(intent, 123)
                }
            }

        })
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
    }
    /**
     * 123 matches the PayFeesActivity launches above. Only RESULT_OK reloads, so a cancelled
     * payment leaves the list as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(requestCode==123){
            if(resultCode==Activity.RESULT_OK){
                getFees()
            }

        }
        super.onActivityResult(requestCode, resultCode, data)
    }
    companion object {
        @JvmStatic
        fun newInstance(): FeesListFragment {
            return FeesListFragment()
        }
    }
}
