package com.valvirix.sactin.Dailyschedule.Reports

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Attendance counts of one student over the searched dates.
 */
data class DailyScheduleReportModel(
    @SerializedName("roll_number") val roll_number: String,
    @SerializedName("student_name") val student_name: String,
    @SerializedName("present") val present: Int,
    @SerializedName("absent") val absent: Int,
    @SerializedName("late") val late: Int,
    @SerializedName("total_attendance") val total_attendance: Int
) : Serializable
