/*
 * Shows one feedback item that arrives through the launching Intent, with a different layout for a
 * teacher than for anyone else. onCreate stores the FeedbackModel extra in the feedback field and
 * then calls DisplayData, which fills in the name, photo, status tint, feedback text, date and
 * time. When a teacher opens an item whose read_status is 1, DisplayData also starts
 * changeReadStatus, an asynchronous Retrofit call whose result is ignored.
 */
package com.valvirix.sactin.Feedback

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FeedbackDetailsActivity : AppCompatActivity() {
    /**
     * Set once in onCreate before DisplayData runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var feedback: FeedbackModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback_details)

        findViewById<ImageView>(R.id.imageViewBack).setOnClickListener {
            onBackPressed()
        }

        // The caller must put a FeedbackModel under the key "feedback"; if the extra is missing or
        // of another type, this cast throws and the screen never opens.
        feedback = intent.getSerializableExtra("feedback") as FeedbackModel
        DisplayData()
    }

    private fun DisplayData() {

        // Teachers see the sending side (parent name and photo, student name); every other role
        // sees the receiving teacher and the subject.
        if (SharedPrefManager.getInstance(this).user.role == SMSUtils.TEACHER_CODE) {
            findViewById<TextView>(R.id.textView11).text = "From, "
            findViewById<TextView>(R.id.textViewName).text = feedback.parent_name
            findViewById<TextView>(R.id.textViewDescription).text = "Parent of  ${feedback.student_name}"
            // Hidden for teachers, though the when block below still sets its tint.
            findViewById<ImageView>(R.id.imageViewStatus).visibility = View.GONE

            // The photo field is added to BASE_URL as a relative path, and the placeholder shows
            // until the image loads.
            Glide.with(this).load("${APIClient.BASE_URL}${feedback.parent_photo}").apply(
                RequestOptions().placeholder(R.drawable.empty_profile)
            ).into(findViewById<CircleImageView>(R.id.imageViewProfile))

            // Only this branch marks the item on the server; the local feedback object keeps its
            // old read_status, so the icon tint below still follows the value passed in.
            if (feedback.read_status == 1) {
                changeReadStatus(feedback.feedback_id)
            }

        } else {
            findViewById<TextView>(R.id.textView11).text = "To, "
            findViewById<TextView>(R.id.textViewName).text = feedback.teacher_name
            findViewById<TextView>(R.id.textViewDescription).text = feedback.subject


            Glide.with(this).load("${APIClient.BASE_URL}${feedback.teacher_photo}").apply(
                RequestOptions().placeholder(R.drawable.empty_profile)
            ).into(findViewById<CircleImageView>(R.id.imageViewProfile))
        }

        // A read_status of 0 tints the status icon blue; 1 and every other value tint it grey.
        when (feedback.read_status) {
            0 -> {
                findViewById<ImageView>(R.id.imageViewStatus).setColorFilter(
                    ContextCompat.getColor(
                        this,
                        R.color.blue
                    ), android.graphics.PorterDuff.Mode.SRC_IN
                );
            }
            1 -> {
                findViewById<ImageView>(R.id.imageViewStatus).setColorFilter(
                    ContextCompat.getColor(
                        this,
                        R.color.grey
                    ), android.graphics.PorterDuff.Mode.SRC_IN
                );
            }
            else -> {
                findViewById<ImageView>(R.id.imageViewStatus).setColorFilter(
                    ContextCompat.getColor(
                        this,
                        R.color.grey
                    ), android.graphics.PorterDuff.Mode.SRC_IN
                );
            }
        }

        findViewById<TextView>(R.id.editTextFeedback).text = feedback.parent_feedback

        // Both lines parse the same created_at string with the server pattern; in an English
        // locale the time line turns 14:05:00 into 02:05 PM.
        findViewById<TextView>(R.id.textViewDate).text = SMSUtils.changeDateFormat(
            "yyyy-MM-dd HH:mm:ss", "dd MMM, yyyy", feedback.created_at
        )
        findViewById<TextView>(R.id.textViewTime).text = SMSUtils.changeDateFormat(
            "yyyy-MM-dd HH:mm:ss", "hh:mm a", feedback.created_at
        )

    }

    private fun changeReadStatus(feedback_id: Int) {
        // If any step in the client chain returns null, this throws a NullPointerException instead
        // of skipping the call.
        val call: Call<Void?> = APIClient.getInstance()?.getClient(this)
            ?.create(APIInterface::class.java)?.ChangeReadStatusFeedBack(feedback_id)
            ?: throw NullPointerException()

        // enqueue sends the request off the main thread; both callbacks are empty, so success and
        // failure leave the screen unchanged.
        call.enqueue(object : Callback<Void?> {
            override fun onResponse(call: Call<Void?>?, response: Response<Void?>?) {
            }

            override fun onFailure(call: Call<Void?>?, t: Throwable?) {
            }

        })
    }
}
