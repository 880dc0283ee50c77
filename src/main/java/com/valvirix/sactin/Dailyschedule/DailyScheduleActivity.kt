/*
 * Shows the daily schedule with the navigation graph from its layout, and for a teacher points the
 * report action at the teacher report at runtime.
 */
package com.valvirix.sactin.Dailyschedule

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R

class DailyScheduleActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_schedule)
        // A teacher's report is the one of the teacher's own subjects.
        if (SharedPrefManager.getInstance(this).user.role == SMSUtils.TEACHER_CODE) {
            val navController = findNavController(R.id.nav_host_fragment)
            // putAction replaces the action's destination, so the same navigate call opens the
            // teacher report.
            navController.graph.findNode(R.id.dailyScheduleFragment)!!.putAction(
                R.id.action_dailyScheduleFragment_to_dailyScheduleReportFragment, R.id.dailyScheduleTeacherReportFragment)
        }
    }
}
