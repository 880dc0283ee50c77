/*
 * Robolectric tests that put the app's list adapters into a real RecyclerView, hosted by a
 * MainActivity, and check what each row shows; one test also covers the date helper. Each test
 * builds its adapter from hand-made models or Gson-parsed JSON and lays the list out with show()
 * so view holders exist. It then reads the rows back by position. After an adapter's data changes,
 * the list must be measured and laid out again before new rows have view holders.
 */
package com.valvirix.sactin

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Dailyschedule.DailyAttendanceAdapter
import com.valvirix.sactin.Dailyschedule.DailyScheduleModel
import com.valvirix.sactin.Dailyschedule.DailyScheduleStudentListAdapter
import com.valvirix.sactin.Dailyschedule.DailyScheduleTeacherListAdapter
import com.valvirix.sactin.Notification.Notifications.MyNotificationModel
import com.valvirix.sactin.Notification.Notifications.MyNotificationsAdapter
import com.valvirix.sactin.Student.StudentModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdaptersTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a freshly started activity. It
     * serves as the Context and as the host whose content view each list replaces.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun show(adapter: RecyclerView.Adapter<*>): RecyclerView {
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = adapter
        activity.setContentView(list)
        // measure(0, 0) passes UNSPECIFIED specs, and the fixed 1000 by 5000 layout then gives the
        // rows room to be bound so they can be found by position.
        list.measure(0, 0); list.layout(0, 0, 1000, 5000)
        return list
    }

    private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Robolectric's shadow records which resource id a drawable was created from, so icons are
     * compared as ids rather than as pixels.
     */
    private fun resId(view: ImageView) = shadowOf(view.drawable).createdFromResId

    @Test
    fun notificationRowsByTypeSeenAndLoading() {
        var clicked: MyNotificationModel? = null
        val adapter = MyNotificationsAdapter(object : MyNotificationsAdapter.OnListClickListener {
            override fun onlistclicked(item: MyNotificationModel) { clicked = item }
        })
        val list = show(adapter)
        val fee = MyNotificationModel("Fee due", "Term 2", 8, 1)
        // Setting hasLoading before addData adds one trailing loading row, so two notifications
        // give an item count of 3.
        adapter.hasLoading = true
        adapter.addData(arrayListOf(MyNotificationModel("Birthday", "Happy birthday", 15, 0), fee))
        list.measure(0, 0); list.layout(0, 0, 1000, 5000)
        assertEquals(3, adapter.itemCount)
        assertEquals("Birthday", list.row(0).text(R.id.textViewNotificationTitle))
        // In this adapter, type 15 shows the cake icon on a green rounded background and type 8
        // shows the fees icon.
        assertEquals(R.drawable.ic_birthday_cake, resId(list.row(0).findViewById(R.id.imageViewNotification)))
        assertEquals(R.drawable.bg_rect_green_rounded, shadowOf(list.row(0).findViewById<View>(R.id.ll_image).background).createdFromResId)
        assertEquals(R.drawable.ic_fees, resId(list.row(1).findViewById(R.id.imageViewNotification)))
        // A seen status of 1 gives the row a grey ColorDrawable background, while status 0 leaves
        // the row with none.
        assertEquals(ContextCompat.getColor(activity, R.color.grey), (list.row(1).background as ColorDrawable).color)
        assertEquals(null, list.row(0).background as? ColorDrawable)
        assertEquals(null, list.row(2).findViewById<View>(R.id.textViewNotificationTitle))
        list.row(1).performClick()
        assertEquals(fee, clicked)
        // A seen row's view that is reused for an unseen notification loses the grey.
        val seen = list.findViewHolderForAdapterPosition(1) as MyNotificationsAdapter.ViewHolder
        adapter.onBindViewHolder(seen, 0)
        assertEquals(null, seen.itemView.background as? ColorDrawable)
        // The next page is reported as rows inserted after the first page.
        var inserted: Pair<Int, Int>? = null
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted = positionStart to itemCount }
        })
        // With two rows already loaded, the one new notification arrives as an insert at position
        // 2 with a count of 1.
        adapter.addData(arrayListOf(MyNotificationModel("Exam", "Maths", 5, 0)))
        assertEquals(2 to 1, inserted)
        adapter.hasLoading = false
        adapter.clearData()
        assertEquals(0, adapter.itemCount)
    }

    /**
     * Two periods as Gson parses them; the second has an end time that can't be parsed, and it is
     * the last row.
     */
    private val periods = Gson().fromJson("""[
        {"time_start_time":"09:00:00","time_end_time":"09:45:00","vchr_subject_topic":"Fractions","int_attendance_status":2,
         "user":{"name":"Mary Thomas"},"subject":{"subject_name":"Maths"},"class":{"class_name":"V"},"division":{"division_name":"A"}},
        {"time_start_time":"14:05:00","time_end_time":"bad","vchr_subject_topic":"Poems","int_attendance_status":0,
         "user":{"name":"John Mathew"},"subject":{"subject_name":"English"},"class":{"class_name":"V"},"division":{"division_name":"B"}}]""",
        Array<DailyScheduleModel>::class.java).toList()

    @Test
    fun scheduleTimelinesForStudentAndTeacher() {
        val student = show(DailyScheduleStudentListAdapter(periods, null))
        assertEquals("09:00 AM", student.row(0).text(R.id.textViewStartTime))
        // Times are shown on a 12-hour clock, so 14:05:00 becomes 02:05 PM, and the unparsable end
        // time shows as empty text.
        assertEquals("02:05 PM", student.row(1).text(R.id.textViewStartTime))
        assertEquals("", student.row(1).text(R.id.textViewEndTime))
        assertEquals("Fractions", student.row(0).text(R.id.textViewDescription))
        assertEquals("Mary Thomas", student.row(0).text(R.id.textViewTeacher))
        assertEquals("Maths", student.row(0).text(R.id.textViewSubject))
        assertEquals("V A", student.row(0).text(R.id.textViewClass))
        // The connecting line shows on the first period and is hidden on the last.
        assertEquals(View.VISIBLE, student.row(0).findViewById<View>(R.id.viewLine).visibility)
        assertEquals(View.GONE, student.row(1).findViewById<View>(R.id.viewLine).visibility)

        val teacher = show(DailyScheduleTeacherListAdapter(periods, null))
        assertEquals("09:45 AM", teacher.row(0).text(R.id.textViewEndTime))
        assertEquals(View.VISIBLE, teacher.row(0).findViewById<View>(R.id.imageViewSubject).visibility)
        assertEquals(View.GONE, teacher.row(1).findViewById<View>(R.id.imageViewSubject).visibility)
        assertEquals(View.GONE, teacher.row(1).findViewById<View>(R.id.viewLine).visibility)
    }

    @Test
    fun dateFormatsAndUnreadableText() {
        // A day and month without leading zeros are read and written back padded; text that
        // doesn't parse, including empty text, gives an empty string.
        assertEquals("2026-03-05", SMSUtils.changeDateFormat("dd-M-yyyy", "yyyy-MM-dd", "5-3-2026"))
        assertEquals("05 Mar, 2020", SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "dd MMM, yyyy", "2020-03-05 14:07:00"))
        assertEquals("", SMSUtils.changeDateFormat("dd-M-yyyy", "yyyy-MM-dd", "today"))
        assertEquals("", SMSUtils.changeDateFormat("dd-M-yyyy", "yyyy-MM-dd", ""))
    }

    @Test
    fun attendanceMarkingSetsCodes() {
        // The third student has no attendance key, so Gson leaves its code at 0.
        val students = Gson().fromJson("""[{"id":12,"student_name":"Binu","roll_number":"2","daily_attendance_type":3},
            {"id":11,"student_name":"Anu","roll_number":"1","daily_attendance_type":1},
            {"id":13,"student_name":"Cini","roll_number":"3"}]""", Array<StudentModel>::class.java).toList()
        val adapter = DailyAttendanceAdapter(students, null)
        val list = show(adapter)
        val spinner = list.row(0).findViewById<androidx.appcompat.widget.AppCompatSpinner>(R.id.appCompatSpinnerType)
        assertEquals("Binu", list.row(0).text(R.id.textViewTitle))
        // A stored code of 3 selects spinner position 2, labelled Late in yellow, so a spinner
        // position is the code minus one.
        assertEquals("Late", (spinner.selectedView.findViewById<TextView>(android.R.id.text1)).text.toString())
        assertEquals(ContextCompat.getColor(activity, R.color.yellow_late),
            spinner.selectedView.findViewById<TextView>(android.R.id.text1).currentTextColor)
        // Only the dropdown row for the current selection shows the check mark.
        val dropdown = spinner.adapter.getDropDownView(2, null, spinner)
        assertEquals(View.VISIBLE, dropdown.findViewById<View>(R.id.imageViewCheck).visibility)
        assertEquals(View.GONE, spinner.adapter.getDropDownView(0, null, spinner).findViewById<View>(R.id.imageViewCheck).visibility)
        val camOff = spinner.adapter.getView(3, null, spinner).findViewById<TextView>(android.R.id.text1)
        assertEquals(ContextCompat.getColor(activity, R.color.grey_default), camOff.currentTextColor)

        spinner.setSelection(3, false)
        list.row(1).findViewById<androidx.appcompat.widget.AppCompatSpinner>(R.id.appCompatSpinnerType).setSelection(1, false)
        // Spinners post their selection callbacks and fire them after a layout, so the list is
        // laid out and the main looper drained before the codes are read.
        list.measure(0, 0); list.layout(0, 0, 1000, 5000)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The JSON maps each id, as a string, to its code, and Gson reads the numbers back as
        // doubles. Position 3 stored 4 for id 12, position 1 stored 2 for id 11, and the untouched
        // student stays at 0.
        assertEquals(mapOf("11" to 2.0, "12" to 4.0, "13" to 0.0), Gson().fromJson(adapter.getAttendanceMappedJson(), Map::class.java))
        // The unmarked student stays unmarked until a pick, which may come before the spinner has a selected view.
        val unset = list.row(2).findViewById<androidx.appcompat.widget.AppCompatSpinner>(R.id.appCompatSpinnerType)
        // Position 1 stores code 2, the same position-plus-one rule the spinners above follow.
        unset.onItemSelectedListener!!.onItemSelected(unset, null, 1, 1L)
        assertEquals(2, students[2].daily_attendance_type)
    }
}
