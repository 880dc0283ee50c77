package com.valvirix.sactin.Fees

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * One fee of an installment for one student. Concession type 1 is a fixed amount, type 2 a
 * percentage; paid status 1 means paid.
 */
data class FeesModel(
    @SerializedName("id") val id: Int,
    @SerializedName("fee_name") val fee_name: String,
    @SerializedName("installment_id") val installment_id: Int,
    @SerializedName("installment") val installment: InstallmentModel,
    @SerializedName("student_id") val student_id: Int,
    @SerializedName("student_name") val student_name: String,
    @SerializedName("fee_amount") var fee_amount: Double,
    @SerializedName("fee_concession_type") val fee_concession_type: Int?,
    @SerializedName("fee_concession_amount") val fee_concession_amount: Double?,
    @SerializedName("fee_fine") val fee_fine: Double?,
    @SerializedName("partial_payment_amount") val partial_payment_amount: Double?,
    @SerializedName("fee_paid_status") val fee_paid_status: Int?,
    @SerializedName("date_fee_date") val date_fee_date: String
) : Serializable
