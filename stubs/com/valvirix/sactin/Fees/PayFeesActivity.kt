package com.valvirix.sactin.Fees

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Stand-in for the payment gateway screen, which online payment being switched off never reaches:
 * it takes no payment and always finishes unpaid (RESULT_CANCELED).
 */
class PayFeesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        finish()
    }
}
