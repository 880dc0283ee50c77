/*
 * Robolectric tests that drive the daily schedule screen to the report fragment chosen by the
 * signed-in role. They check filters, search results, CSV export and error handling. openReport()
 * builds the activity, clicks the reports entry and waits for the navigation to land. It keeps the
 * controller in screen for the later leaveBeforeReply calls. Spinner contents and search results
 * arrive asynchronously, so the tests wait on them with waitUntil instead of reading them at once.
 */
package com.valvirix.sactin

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.Common.StackProgressBar
import com.valvirix.sactin.Dailyschedule.DailyScheduleActivity
import com.valvirix.sactin.Dailyschedule.DailyScheduleTeacherReportFragment
import com.valvirix.sactin.Dailyschedule.Reports.DailyScheduleFragment
import com.valvirix.sactin.Dailyschedule.Reports.DailyScheduleReportFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URI
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DailyScheduleTest {
    /**
     * As a JUnit rule it wraps each test, and one test stops and restarts portal.server through
     * it.
     */
    @get:Rule val portal = PortalRule()

    /**
     * The fragment on screen is the nav host's primary navigation fragment in its child manager,
     * not the host itself.
     */
    private fun DailyScheduleActivity.current(): Fragment =
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

    private lateinit var screen: ActivityController<DailyScheduleActivity>

    private fun openReport(): Pair<DailyScheduleActivity, Fragment> {
        screen = Robolectric.buildActivity(DailyScheduleActivity::class.java).setup()
        val a = screen.get()
        (a.current() as DailyScheduleFragment).layoutReports.performClick()
        waitUntil { a.current() !is DailyScheduleFragment }
        return a to a.current()
    }

    // Rows as shown: name, roll, the four labels and the bar's present/absent/late/total.
    private fun rows(r: RecyclerView): List<String> {
        r.measure(0, 0); r.layout(0, 0, 1000, 4000)
        return (0 until r.adapter!!.itemCount).map { i ->
            val v = r.findViewHolderForAdapterPosition(i)!!.itemView
            val b = v.findViewById<StackProgressBar>(R.id.progressBar)
            // For example, a student with 2 present, 0 absent and 1 late out of 3 ends with
            // 2,0,1,3.
            listOf(R.id.textViewStudentName, R.id.textViewRollNumber, R.id.textViewPresent, R.id.textViewAbsent,
                R.id.textViewLate, R.id.textViewTotal).joinToString("|") { v.findViewById<TextView>(it).text } +
                "|${b.present_progress},${b.absent_progress},${b.late_progress},${b.total_Progress}"
        }
    }

    private fun export(excel: View, name: String): String {
        // The latest dialog from before the click is kept, so the wait ends only on a new
        // AlertDialog and not on one left from an earlier export.
        val before = ShadowDialog.getLatestDialog()
        excel.performClick()
        waitUntil { ShadowDialog.getLatestDialog().let { it !== before && it is AlertDialog } }
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Export Successful !", d.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Reads the written CSV straight from external storage so its exact text can be compared.
        return File(Environment.getExternalStorageDirectory(), "SACTIN/Reports/$name").readText()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each CSV starts with a title line and this header line, and every data row after them is
     * quoted and ends with an empty column.
     */
    private val header = "Attendance Report\nRoll No., Student Name, Present, Absent, Late, Total \n"

    @Test
    fun menuOpensReportByRoleAndBackGoesBack() {
        signInStudent()
        val (a, report) = openReport()
        assertTrue(report is DailyScheduleReportFragment)
        waitUntil { (report as DailyScheduleReportFragment).spinnerClass!!.adapter != null }
        report.requireView().findViewById<View>(R.id.imageViewBack).performClick()
        waitUntil { a.current() is DailyScheduleFragment }
        // Clicking the toolbar's first ImageButton child finishes the activity.
        val bar = (a.current() as DailyScheduleFragment).toolbarLayout
        (0 until bar.childCount).map { bar.getChildAt(it) }.first { it is ImageButton }.performClick()
        assertTrue(a.isFinishing)

        // The same screen opened by a teacher goes to the teacher report fragment instead.
        signInTeacher()
        assertTrue(openReport().second is DailyScheduleTeacherReportFragment)
    }

    @Test
    fun classReportSearchAndExport() {
        signInStudent()
        val (a, f) = openReport()
        f as DailyScheduleReportFragment
        // The filter drawer starts open at the end edge.
        assertTrue(f.drawerLayout!!.isDrawerOpen(GravityCompat.END))
        val c = Calendar.getInstance()
        // Calendar months count from 0, so 1 is added to match the field's day-month-year text,
        // which has no leading zeros.
        val today = "${c[Calendar.DATE]}-${c[Calendar.MONTH] + 1}-${c[Calendar.YEAR]}"
        assertEquals(today, f.editTextFromDate.text.toString())
        assertEquals(today, f.editTextToDate.text.toString())
        waitUntil { f.spinnerClass!!.count == 3 }
        assertEquals(listOf("Select class", "VA", "VB"), (0..2).map { f.spinnerClass!!.getItemAtPosition(it) })
        // Choosing a class, at position 1 after the placeholder, is what loads the subject
        // spinner.
        f.spinnerClass!!.setSelection(1)
        waitUntil { f.spinnerSubject!!.count == 3 }
        assertEquals(listOf("Select subject", "Maths", "English"), (0..2).map { f.spinnerSubject!!.getItemAtPosition(it) })
        f.spinnerSubject!!.setSelection(1)
        f.editTextFromDate.setText("5-1-2026")
        f.editTextToDate.setText("7-1-2026")
        f.buttonSearch.performClick()
        waitUntil { f.recyclerView.adapter?.itemCount == 2 }
        assertEquals(listOf("Anu Joseph|1|Present : 2|Absent : 0|Late : 1|Total : 3|2,0,1,3",
            "Binu Paul|2|Present : 1|Absent : 1|Late : 0|Total : 2|1,1,0,2"), rows(f.recyclerView))

        // Each student becomes one CSV line, in the same order and with the same counts as the
        // list.
        assertEquals(header + "\"1\",\"Anu Joseph\",\"2\",\"0\",\"1\",\"3\",\"\"\n\"2\",\"Binu Paul\",\"1\",\"1\",\"0\",\"2\",\"\"\n",
            export(f.imageViewExcel, "Dailyschedule_report.csv"))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        // The dialog's positive button sends a chooser that wraps an ACTION_VIEW of the file as a
        // content URI from the app's provider.
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("content", view.data!!.scheme)
        assertEquals("com.valvirix.sactin.mbemskumarakom.provider", view.data!!.authority)
        // A second export keeps the first file and writes under a name with a __1 suffix.
        assertTrue(export(f.imageViewExcel, "Dailyschedule_report__1.csv").startsWith(header + "\"1\",\"Anu Joseph\""))

        // A Reports folder that can't be written to gives no success dialog.
        val reports = File(Environment.getExternalStorageDirectory(), "SACTIN/Reports")
        // Deleting the folder and writing an empty file at its path leaves no directory for the
        // CSV, and the failure shows as a toast.
        reports.deleteRecursively(); reports.writeText("")
        f.imageViewExcel.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Export failed!" }
    }

    @Test
    fun unreadableDatesSendNothingAndPickerSetsField() {
        signInStudent()
        val f = openReport().second as DailyScheduleReportFragment
        // Each field in turn gets text in a format that can't be read, while the other field holds
        // a readable date.
        for ((bad, other) in listOf(f.editTextFromDate to f.editTextToDate, f.editTextToDate to f.editTextFromDate)) {
            bad.setText("2026/01/05")
            f.buttonSearch.performClick()
            // Only the bad field gets the error, and the progress bar stays hidden.
            assertEquals("enter date", bad.error?.toString())
            assertNull(other.error)
            assertEquals(View.GONE, f.progressBar.visibility)
            other.performClick()
            val p = ShadowDialog.getLatestDialog() as DatePickerDialog
            // DatePickerDialog months count from 0, so month 0 shows as 1 and month 1 shows as 2.
            p.updateDate(2026, 0, 5)
            p.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
            assertEquals("5-1-2026", other.text.toString())
            bad.performClick()
            (ShadowDialog.getLatestDialog() as DatePickerDialog).let { it.updateDate(2026, 1, 9); it.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle() }
            assertEquals("9-2-2026", bad.text.toString())
            assertNull(bad.error)
        }
        idle()
        // The list still has no adapter, so none of those clicks produced shown results.
        assertNull(f.recyclerView.adapter)
        // Without a class chosen the search stops at a toast.
        waitUntil { f.spinnerClass!!.count == 3 }
        f.buttonSearch.performClick()
        assertEquals("Please Select class", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, f.progressBar.visibility)
        // leaveBeforeReply is given the activity controller and a call that asks for the classes
        // again.
        leaveBeforeReply(screen) { f.addClassesOnSpinner() }
    }

    @Test
    fun teacherReportSearchAndExport() {
        signInTeacher()
        val f = openReport().second as DailyScheduleTeacherReportFragment
        val s = f.spinnerSubject!!
        waitUntil { s.count == 3 }
        // The teacher spinner lists each subject with its class after the placeholder, and
        // position 2 picks the second entry.
        assertEquals(listOf("Select class", "Maths  VA", "Maths  VB"), (0..2).map { s.getItemAtPosition(it) })
        s.setSelection(2)
        f.editTextFromDate.setText("5-1-2026")
        f.editTextToDate.setText("7-1-2026")
        f.buttonSearch.performClick()
        waitUntil { f.recyclerView.adapter?.itemCount == 1 }
        assertEquals(listOf("Cini Varghese|1|Present : 1|Absent : 0|Late : 0|Total : 1|1,0,0,1"), rows(f.recyclerView))
        assertEquals(header + "\"1\",\"Cini Varghese\",\"1\",\"0\",\"0\",\"1\",\"\"\n", export(f.imageViewExcel, "Dailyschedule_report.csv"))
    }

    @Test
    fun teacherReportBeforeSubjectsArrive() {
        signInTeacher()
        // With the server stopped, the subject request fails and the no-network toast shows.
        portal.server.stop()
        val f = openReport().second as DailyScheduleTeacherReportFragment
        waitUntil { ShadowToast.getTextOfLatestToast() == f.getString(R.string.no_network_message) }
        f.buttonSearch.performClick()
        assertEquals("Please Select class", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, f.progressBar.visibility)
        // The server restarts on the port in the sactin.server system property, so later requests
        // reach it again.
        portal.server.start(URI(System.getProperty("sactin.server")).port)
        leaveBeforeReply(screen) { f.getTeacherSubjects() }
    }
}
