package com.valvirix.sactin.Feedback

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * A parent's feedback to a teacher. Photos are paths relative to BASE_URL.
 */
data class FeedbackModel(
    @SerializedName("feedback_id") val feedback_id: Int,
    @SerializedName("parent_name") val parent_name: String,
    @SerializedName("student_name") val student_name: String,
    @SerializedName("teacher_name") val teacher_name: String,
    @SerializedName("subject") val subject: String,
    @SerializedName("teacher_photo") val teacher_photo: String?,
    @SerializedName("parent_photo") val parent_photo: String?,
    @SerializedName("parent_feedback") val parent_feedback: String,
    @SerializedName("created_at") val created_at: String,
    @SerializedName("read_status") val read_status: Int
) : Serializable
