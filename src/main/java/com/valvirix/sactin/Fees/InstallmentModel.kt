/*
 * Holds one row of the fee list: an installment or custom fee for a student, with its fee rows and
 * running totals, Serializable so it can travel as an Intent extra.
 */
package com.valvirix.sactin.Fees

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

data class InstallmentModel (
        @SerializedName(value = "id")
        var id: Int,
        @SerializedName(value = "vchr_fee_installment")
        var fee_installment: String,
        var student_id: Int,
        var student_name: String,
        var feeslist: ArrayList<FeesModel>,
        var total_amount: Double=0.0,
        var total_unpaid: Double=0.0,
        var custom_fee: CustomFeesModel?=null
) : Serializable
