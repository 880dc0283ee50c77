package com.valvirix.sactin.Homework.Teacher

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * A student's homework answer. answer_attachment and photo are paths relative to BASE_URL, bucket
 * links are full URLs.
 */
data class HomeWorkAnswerModel(
    @SerializedName("id") val id: Int,
    @SerializedName("student_name") val student_name: String?,
    @SerializedName("photo") val photo: String?,
    @SerializedName("created_at") val created_at: String?,
    @SerializedName("homework_answer") val homework_answer: String?,
    @SerializedName("answer_attachment") val answer_attachment: String?,
    @SerializedName("homework_answer_attachment_bucket_link") val homework_answer_attachment_bucket_link: String?,
    @SerializedName("homework_answer_reply") var homework_answer_reply: String?,
    @SerializedName("homework_answer_reply_bucket_link") var homework_answer_reply_bucket_link: String?
) : Serializable
