/*
 * Inflates the home layout and wires three buttons. Each button starts its own activity with an
 * explicit Intent, passes no extras and expects no result back.
 */
package com.valvirix.sactin

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.valvirix.sactin.Dailyschedule.DailyScheduleActivity
import com.valvirix.sactin.Fees.FeesActivity
import com.valvirix.sactin.help.HelpActivity

/**
 * The launcher: one button for each screen of this part of the app.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The lookups come after setContentView because findViewById finds nothing before the
        // layout is inflated.
        findViewById<Button>(R.id.buttonDailySchedule).setOnClickListener {
            startActivity(Intent(this, DailyScheduleActivity::class.java))
        }
        findViewById<Button>(R.id.buttonFees).setOnClickListener {
            startActivity(Intent(this, FeesActivity::class.java))
        }
        findViewById<Button>(R.id.buttonHelp).setOnClickListener {
            startActivity(Intent(this, HelpActivity::class.java))
        }
    }
}
