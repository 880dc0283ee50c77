/*
 * Sets the help screen's layout and keeps the NavController of its nav_host_fragment, which can
 * only be looked up after setContentView has run.
 */
package com.valvirix.sactin.help

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.valvirix.sactin.R

class HelpActivity : AppCompatActivity() {
    lateinit var navController: NavController
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        navController = findNavController(R.id.nav_host_fragment)
    }
}
