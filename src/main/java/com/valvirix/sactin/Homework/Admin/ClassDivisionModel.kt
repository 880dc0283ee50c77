package com.valvirix.sactin.Homework.Admin

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * One class-division entry; id identifies the pairing itself.
 */
data class ClassDivisionModel(
    @SerializedName("id") val id: Int,
    @SerializedName("class_id") val class_id: Int,
    @SerializedName("division_id") val division_id: Int,
    @SerializedName("class_name") val class_name: String,
    @SerializedName("division_name") val division_name: String
) : Serializable
