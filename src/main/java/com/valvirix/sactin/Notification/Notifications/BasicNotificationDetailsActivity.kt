/*
 * Shows one notification in full by reading a MyNotificationModel from the launching intent's
 * "notification" extra, putting its content in the description view and its title in the toolbar,
 * and revealing the birthday image and title only when its type is 15.
 */
package com.valvirix.sactin.Notification.Notifications

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.valvirix.sactin.R

class BasicNotificationDetailsActivity : AppCompatActivity() {
    lateinit var toolbarLayout: Toolbar
    lateinit var textViewBirthdayDescription: TextView
    lateinit var textViewBirthdayTitle:TextView
    lateinit var notification:MyNotificationModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_basic_notification_details)
        toolbarLayout = findViewById(com.valvirix.sactin.mbemskumarakom.R.id.toolbarLayout)
        textViewBirthdayDescription=findViewById(R.id.textViewBirthdayDescription)
        textViewBirthdayTitle=findViewById(R.id.textViewBirthdayTitle)
        // The toolbar's navigation button behaves like the system back action and closes this
        // screen.
        toolbarLayout.setNavigationOnClickListener {
            onBackPressed()
        }

        // The extra must be a MyNotificationModel put as a Serializable under the key
        // "notification"; if it is absent or of another type, this cast throws and the screen
        // fails to open.
        notification = intent.getSerializableExtra("notification") as MyNotificationModel
        textViewBirthdayDescription.text=notification.text_notification_content
        toolbarLayout.title=notification.vchr_notification_title

        // Type 15 is a birthday notification
        if(notification.int_notification_type==15){
            val imageViewBirthday: ImageView =findViewById(R.id.imageViewBirthday)
            imageViewBirthday.visibility= View.VISIBLE
            textViewBirthdayTitle.visibility= View.VISIBLE
        }
    }
}
