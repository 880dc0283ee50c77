/*
 * Binds a caller-owned list of installments to fee rows in a RecyclerView, and the item count
 * always follows that list's size. Each row takes one of two layouts. A regular installment shows
 * its paid state, a pay button and a due date. A custom fee is shown when custom_fee is set. Row
 * taps and pay taps go to the listener, but only regular rows send them.
 */
package com.valvirix.sactin.Fees

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

import java.util.ArrayList

class FeesListAdapter(
        private val list: ArrayList<InstallmentModel>,
        var listener: OnListClickListener
) : RecyclerView.Adapter<FeesListAdapter.ViewHolder>() {

    /**
     * Callbacks get the bound item: onListClick from a tap on the whole row and onPayClick from
     * the pay button.
     */
    interface OnListClickListener {
        fun onListClick(item:  InstallmentModel)
        fun onPayClick(item:  InstallmentModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_fees,
                parent,
                false
        )
        return ViewHolder(
                view
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        if (item.custom_fee == null) {

        holder.textViewFeeCategory.setText(item.fee_installment)
        holder.textViewDescription.setText("\u20B9 ${item.total_amount}")
        holder.textViewAmount.setText("\u20B9 ${item.total_unpaid}")
        holder.textViewStudentName.setText(item.student_name)
        // This compares exactly against 0.0, so only a fully cleared balance shows as paid, with
        // the pay button and amount hidden.
        if (item.total_unpaid == 0.0) {
            holder.textViewDueDate.setTextColor(holder.context.resources.getColor(R.color.green))
            holder.buttonPay.visibility = View.GONE
            holder.textViewAmount.visibility = View.GONE
            holder.textViewDueDate.setText("Fees Paid")
        }else {
            holder.textViewDueDate.setTextColor(holder.context.resources.getColor(R.color.colorPrimary))
            // If nothing has been paid yet, the pay button shows. A partly paid row hides it and
            // colours the amount orange. For example, a total of 5000 with 2000 unpaid gives
            // orange and no button.
            if (item.total_unpaid == item.total_amount){
                holder.buttonPay.visibility = View.VISIBLE
                holder.textViewAmount.setTextColor(holder.context.resources.getColor(R.color.dark_green))
            }
            else{
                holder.buttonPay.visibility = View.GONE
                holder.textViewAmount.setTextColor(holder.context.resources.getColor(R.color.orange))
            }
            // Rows are recycled, and a holder last used for a paid row would still have the amount
            // hidden, so it is shown again here.
            holder.textViewAmount.visibility = View.VISIBLE
            // The due date comes from the first entry of feeslist and is reformatted by
            // SMSUtils.changeDateFormat into "dd MMM, yyyy".
            holder.textViewDueDate.setText("Last Date ${SMSUtils.changeDateFormat("yyy-MM-dd", "dd MMM, yyyy", (item.feeslist[0]).date_fee_date)}")
        }
        // Listeners are set again on every bind, so a recycled holder reports the item it now
        // shows.
        holder.itemView.setOnClickListener {
            listener.onListClick(item)
        }
        holder.buttonPay.setOnClickListener {
            listener.onPayClick(item)
        }


        } else {

            // Every visibility and colour is set explicitly so nothing carries over from a regular
            // row that used this holder before.
            holder.buttonPay.visibility = View.GONE
            holder.textViewAmount.visibility = View.VISIBLE
            holder.textViewAmount.setTextColor(holder.context.resources.getColor(R.color.dark_green))
            holder.textViewDueDate.setTextColor(holder.context.resources.getColor(R.color.colorPrimary))
            holder.textViewFeeCategory.setText(item.custom_fee!!.fee_type)
            holder.textViewDescription.setText(item.custom_fee!!.fee_description.toString())
            holder.textViewAmount.setText("\u20B9 ${item.total_unpaid}")
            holder.textViewStudentName.setText(item.student_name)
            holder.textViewDueDate.setText("Date ${item.custom_fee!!.bill_date}")

            // Custom fees are not clickable
            holder.itemView.setOnClickListener {
            }
            // Empty listeners replace any listeners a regular row left on this holder.
            holder.buttonPay.setOnClickListener {
            }
        }

    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Views are looked up once per holder, and the context is kept for resolving colours during
     * binding.
     */
    inner class ViewHolder( mView: View) : RecyclerView.ViewHolder(mView){
        var textViewFeeCategory: TextView = itemView.findViewById(R.id.textViewFeeCategory)
        var textViewDescription: TextView = itemView.findViewById(com.valvirix.sactin.mbemskumarakom.R.id.textViewDescription)
        var textViewAmount: TextView = itemView.findViewById(com.valvirix.sactin.mbemskumarakom.R.id.textViewAmount)
        var buttonPay: Button = itemView.findViewById(com.valvirix.sactin.mbemskumarakom.R.id.buttonPay)
        var textViewStudentName: TextView = itemView.findViewById(com.valvirix.sactin.mbemskumarakom.R.id.textViewStudentName)
        var textViewDueDate: TextView = itemView.findViewById(R.id.textViewDueDate)
        var context: Context = itemView.context
    }
}
