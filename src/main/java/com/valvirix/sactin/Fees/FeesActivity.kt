/*
 * Hosts the fee list fragment under a toolbar whose back arrow closes the screen.
 */
package com.valvirix.sactin.Fees

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.valvirix.sactin.R

class FeesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fees)
        findViewById<Toolbar>(R.id.toolbarLayout).setNavigationOnClickListener { onBackPressed() }
        // After recreation the fragment manager restores the fragment, so it is added only on
        // first launch.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, FeesListFragment.newInstance()).commit()
        }
    }
}
