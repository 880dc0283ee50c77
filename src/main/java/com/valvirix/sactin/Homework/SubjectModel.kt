package com.valvirix.sactin.Homework

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * A subject as taught in one class and division.
 */
data class SubjectModel(
    @SerializedName("id") val id: Int,
    @SerializedName("subject_name") val subject_name: String,
    @SerializedName("class_id") val class_id: Int,
    @SerializedName("division_id") val division_id: Int,
    @SerializedName("class_name") val class_name: String,
    @SerializedName("division_name") val division_name: String
) : Serializable
