/*
 * Loads the tutorial list from the server and shows it in a vertical RecyclerView. onCreateView
 * binds the views, and onActivityCreated then starts getTutorials. When a response arrives, the
 * Retrofit callback stores the returned data in mValues, and initList then builds a fresh
 * TutorialsAdapter over it. The refresh spinner stays on while the request runs and is turned off
 * in both callbacks. Errors are reported by toast, and an unsuccessful HTTP response shows the
 * no-data text.
 */
package com.valvirix.sactin.help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R
import com.valvirix.sactin.mbemskumarakom.R as ListR
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HelpListFragment : Fragment() {
    var mValues: ArrayList<HelpModel> = ArrayList()
    lateinit var mAdapter: TutorialsAdapter
    lateinit var textViewNoData: TextView
    lateinit var recyclerView: RecyclerView
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var toolbarLayout: Toolbar


    companion object {

        fun newInstance(): HelpListFragment {
            return HelpListFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.tutorials_fragment, container, false)
        // Views come from ListR ids while the layout comes from R. All four views must be set
        // here, because getTutorials uses them as soon as onActivityCreated runs.
        swipeRefreshLayout = view.findViewById(ListR.id.swipeRefreshLayout)
        textViewNoData = view.findViewById(ListR.id.textViewNoData)
        recyclerView = view.findViewById(ListR.id.recyclerView)
        toolbarLayout = view.findViewById(ListR.id.toolbarLayout)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getTutorials()
    }

    fun initList() {
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        val listener = object : TutorialsAdapter.OnListClickListener {
            override fun onListClick(item: HelpModel) {

            }
        }

        mAdapter = TutorialsAdapter(mValues, listener)
        recyclerView.adapter = mAdapter
    }

    fun getTutorials() {
        // Shows the spinner and hides the empty message before the request is sent; both callbacks
        // clear the spinner.
        swipeRefreshLayout.isRefreshing = true
        textViewNoData.visibility = View.GONE
        // Throws if the fragment has no context or APIClient.instance is null.
        val api: APIInterface = APIClient.instance!!.getClient(context!!).create(APIInterface::class.java)

        api.getTutorials().enqueue(object : Callback<APIInterface.Model.GetTutorialsResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.GetTutorialsResult>,
                response: Response<APIInterface.Model.GetTutorialsResult>
            ) {
                swipeRefreshLayout.isRefreshing = false
                if (response.isSuccessful) {
                    when {
                        response.body()!!.success -> {
                            // Only the reference changes; the adapter that initList builds below
                            // picks up the new list.
                            mValues = response.body()!!.data
                        }
                        else -> context?.let { Toast.makeText(
                            it,
                            "Something went Wrong !",
                            Toast.LENGTH_SHORT
                        ).show() }
                    }
                } else {
                    // A non-2xx response shows the no-data text and keeps the previous contents of
                    // mValues.
                    textViewNoData.visibility = View.VISIBLE
                }
                // Runs after every response, whether successful or not, so a new adapter replaces
                // the old one each time.
                initList()

            }

            override fun onFailure(call: Call<APIInterface.Model.GetTutorialsResult>, t: Throwable) {
                swipeRefreshLayout.isRefreshing = false
                // A failure skips initList, so the list is left as it was; the toast is shown only
                // while a context exists.
                context?.let { Toasty.error(it, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show() }
            }
        })
    }
}
