/*
 * Carries one student row parsed by Gson. Only the attendance code can change after parsing, so an
 * attendance list can record each pick in place on the model.
 */
package com.valvirix.sactin.Student;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StudentModel implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("student_name")
    private String student_name;
    @SerializedName("roll_number")
    private String roll_number;
    /**
     * Gson leaves this at 0 when the key is absent, and the attendance list treats 0 as unmarked.
     */
    @SerializedName("daily_attendance_type")
    private int daily_attendance_type;

    public int getId() { return id; }

    public String getStudent_name() { return student_name; }

    public String getRoll_number() { return roll_number; }

    public int getDaily_attendance_type() { return daily_attendance_type; }

    public void setDaily_attendance_type(int daily_attendance_type) { this.daily_attendance_type = daily_attendance_type; }
}
