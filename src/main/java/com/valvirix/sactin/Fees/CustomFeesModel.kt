/*
 * Holds one custom fee record for a student as Gson maps it from the server's JSON, turning the
 * prefixed keys into shorter property names; being Serializable lets it travel in an Intent extra.
 */
package com.valvirix.sactin.Fees

import com.valvirix.sactin.Student.StudentModel
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only student_id is mutable; Gson can still leave non-null fields null when their keys are
 * missing from the JSON.
 */
data class CustomFeesModel(

    @SerializedName("id")
    val id: Int,

    @SerializedName("fk_int_student_id")
    var student_id: Int,

    @SerializedName("vchr_fee_type")
    val fee_type: String,

    @SerializedName("double_fee_amount")
    val fee_amount: Double,

    @SerializedName("text_fee_description")
    val fee_description: String?,

    @SerializedName("date_fee_paid_date")
    val fee_paid_date: String?,

    @SerializedName("date_bill_date")
    val bill_date: String?,

    @SerializedName("student")
    val student: StudentModel?,

    @SerializedName("int_fee_paid_status")
    val fee_paid_status: Int?,

    @SerializedName("created_at")
    val created_at: String

) : Serializable
