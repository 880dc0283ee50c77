/*
 * Checks two detail screens that get their data from the launching Intent: the feedback details
 * screen and the basic notification details screen. feedback() and notification() build each
 * activity with a parcelled model and run it through setup(), and the tests then read its views
 * back. The feedback screen is opened twice with the same model, first after signInStudent and
 * then after signInTeacher, so the saved user is the only thing that differs. The only portal
 * exchange is the feedback read mark, which the test polls for in the live portal data.
 */
package com.valvirix.sactin

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Feedback.FeedbackDetailsActivity
import com.valvirix.sactin.Feedback.FeedbackModel
import com.valvirix.sactin.Notification.Notifications.BasicNotificationDetailsActivity
import com.valvirix.sactin.Notification.Notifications.MyNotificationModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FeedbackNotificationTest {
    @get:Rule val portal = PortalRule()

    /**
     * Runs the screen through create, start and resume. The user saved before the call decides
     * which side of the conversation the screen shows.
     */
    private fun feedback() = Robolectric.buildActivity(FeedbackDetailsActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), FeedbackDetailsActivity::class.java).putExtra("feedback",
            FeedbackModel(31, "Joseph K", "Anu Joseph", "Mary Thomas", "Maths", "teacher.jpg", "parent.jpg",
                "Please share extra practice sums.", "2026-02-03 14:07:00", 1))).setup().get()

    /**
     * Collects the shown text of six views in a fixed order, so one list comparison checks the
     * whole card. This order must match the expected lists below.
     */
    private fun FeedbackDetailsActivity.texts() = listOf(R.id.textView11, R.id.textViewName, R.id.textViewDescription,
        R.id.editTextFeedback, R.id.textViewDate, R.id.textViewTime).map { findViewById<TextView>(it).text.toString() }

    // The address Glide was asked to load into the profile picture.
    private fun FeedbackDetailsActivity.photo() = findViewById<View>(R.id.imageViewProfile)
        .getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag).toString().substringAfter("[model=").substringBefore(",")

    /**
     * Reads the value straight from the portal's live data, where its feedback/read handler sets
     * read_status to 0 on the matched row.
     */
    private fun readStatus() = portal.server.data.getAsJsonArray("feedbacks")[0].asJsonObject["read_status"].asInt

    @Test
    fun feedbackDetailsForTeacherAndStudent() {
        // As a student, the screen is expected to address the teacher. It shows a "To, " label,
        // the teacher's name, the subject, the message, and the stored timestamp split into a
        // day-month-year date and a 12-hour time.
        signInStudent()
        val s = feedback()
        assertEquals(listOf("To, ", "Mary Thomas", "Maths", "Please share extra practice sums.", "03 Feb, 2026", "02:07 PM"), s.texts())
        assertEquals(View.VISIBLE, s.findViewById<View>(R.id.imageViewStatus).visibility)
        // The student is expected to see the teacher's photo, requested from APIClient.BASE_URL
        // joined with the model's teacher image name.
        assertEquals(APIClient.BASE_URL + "teacher.jpg", s.photo())
        signInTeacher()
        val t = feedback()
        // Only the first three texts are compared. The expected line keeps two spaces between
        // "Parent of" and the student's name.
        assertEquals(listOf("From, ", "Joseph K", "Parent of  Anu Joseph"), t.texts().take(3))
        assertEquals(View.GONE, t.findViewById<View>(R.id.imageViewStatus).visibility)
        assertEquals(APIClient.BASE_URL + "parent.jpg", t.photo())
        // Polls until the portal has marked the first feedback row read. Each try idles the main
        // looper so replies are delivered, for up to ten seconds.
        waitUntil { readStatus() == 0 }
    }

    private fun notification(type: Int) = Robolectric.buildActivity(BasicNotificationDetailsActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), BasicNotificationDetailsActivity::class.java)
            .putExtra("notification", MyNotificationModel("Title $type", "Content $type", type, 0))).setup().get()

    @Test
    fun notificationDetailsBirthdayOnlyForType15() {
        // Type 15 is expected to show the birthday image and heading, and type 3 is expected to
        // hide both. The title and content show for both types.
        for ((type, shown) in listOf(15 to View.VISIBLE, 3 to View.GONE)) {
            val a = notification(type)
            assertEquals("Title $type", a.findViewById<Toolbar>(R.id.toolbarLayout).title)
            assertEquals("Content $type", a.findViewById<TextView>(R.id.textViewBirthdayDescription).text.toString())
            assertEquals(shown, a.findViewById<View>(R.id.imageViewBirthday).visibility)
            assertEquals(shown, a.findViewById<View>(R.id.textViewBirthdayTitle).visibility)
        }
    }
}
