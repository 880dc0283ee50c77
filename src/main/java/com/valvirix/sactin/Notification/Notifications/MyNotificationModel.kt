/*
 * Holds one notification as Gson reads it from JSON, with each key mapped by its annotation;
 * Serializable lets it travel in an Intent or Bundle.
 */
package com.valvirix.sactin.Notification.Notifications

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class MyNotificationModel(
    @SerializedName("vchr_notification_title") val vchr_notification_title: String,
    @SerializedName("text_notification_content") val text_notification_content: String,
    @SerializedName("int_notification_type") val int_notification_type: Int,
    @SerializedName("int_notification_seen_status") val int_notification_seen_status: Int
) : Serializable
