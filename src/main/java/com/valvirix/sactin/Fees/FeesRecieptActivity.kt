/*
 * Reads an installment from the intent and shows it with one text row added per fee and the total.
 */
package com.valvirix.sactin.Fees

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.valvirix.sactin.R

/**
 * The receipt of a paid installment: each fee with its amount, and the total.
 */
class FeesRecieptActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fees_reciept)
        findViewById<Toolbar>(R.id.toolbarLayout).setNavigationOnClickListener { onBackPressed() }
        // The intent must carry an InstallmentModel under "installment", or this cast fails.
        val installment = intent.getSerializableExtra("installment") as InstallmentModel
        findViewById<TextView>(R.id.textViewInstallment).text = installment.fee_installment
        findViewById<TextView>(R.id.textViewStudentName).text = installment.student_name
        val layoutFees = findViewById<LinearLayout>(R.id.layoutFees)
        // Rows are added in list order, below any views the layout already holds.
        for (fee in installment.feeslist) {
            val row = TextView(this)
            row.text = "${fee.fee_name}   \u20B9 ${fee.fee_amount}"
            layoutFees.addView(row)
        }
        // The total is read from the model, not summed from the rows.
        findViewById<TextView>(R.id.textViewTotal).text = "Total  \u20B9 ${installment.total_amount}"
    }
}
