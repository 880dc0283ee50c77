/*
 * Fragment with a toolbar and a reports card. onCreateView inflates the layout, keeps both views
 * and makes a card tap open the report screen. onActivityCreated runs after that and wires the
 * toolbar's back icon, so it can use the toolbar set earlier.
 */
package com.valvirix.sactin.Dailyschedule.Reports

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.valvirix.sactin.R

class DailyScheduleFragment : Fragment() {

    /**
     * Both lateinit fields are set in onCreateView; reading them before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var toolbarLayout: Toolbar
    lateinit var layoutReports: CardView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_daily_schedule, container, false)
        toolbarLayout = view.findViewById(R.id.toolbarLayout)
        layoutReports=view.findViewById(R.id.layoutReports)
        layoutReports.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                // findNavController throws IllegalStateException when the fragment is not inside a
                // NavHost, and navigate throws IllegalArgumentException if the current destination
                // lacks this action.
                findNavController().navigate(R.id.action_dailyScheduleFragment_to_dailyScheduleReportFragment)
            }
        })
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        toolbarLayout.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // activity is null once the fragment is detached, and then the tap does nothing.
                activity?.onBackPressed()
            }
        })
    }

}
