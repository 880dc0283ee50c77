/*
 * Gson-mapped, Serializable record of one class, division and subject pairing with its ids and
 * names. Each @SerializedName key matches its property name.
 */
package com.valvirix.sactin.Dailyschedule.Reports

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ClassSubjectModel(
    @SerializedName("vchr_class_name")
    val vchr_class_name: String,
    @SerializedName("fk_int_class_id")
    val fk_int_class_id: Int,
    @SerializedName("fk_int_division_id")
    val fk_int_division_id: Int,
    @SerializedName("vchr_division_name")
    val vchr_division_name: String,
    @SerializedName("vchr_subject_name")
    val vchr_subject_name: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("fk_int_subject_id")
    val fk_int_subject_id: Int
) : Serializable
