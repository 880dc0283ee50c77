/*
 * Gson fills the private fields from the keys named in @SerializedName, and only getters expose
 * them. The class and the nested types are Serializable, so a whole period can be passed in an
 * Intent or a Bundle.
 */
package com.valvirix.sactin.Dailyschedule;

import com.google.gson.annotations.SerializedName;
import com.valvirix.sactin.Homework.Admin.ClassDivisionModel;
import com.valvirix.sactin.Homework.SubjectModel;

import java.io.Serializable;

/**
 * One period of the day's timetable. Times are "HH:mm:ss".
 */
public class DailyScheduleModel implements Serializable {
    @SerializedName("time_start_time")
    private String time_start_time;
    @SerializedName("time_end_time")
    private String time_end_time;
    @SerializedName("vchr_subject_topic")
    private String vchr_subject_topic;
    /**
     * The status is a primitive, so it reads 0 when the key is absent.
     */
    @SerializedName("int_attendance_status")
    private int int_attendance_status;
    @SerializedName("user")
    private User user;
    @SerializedName("subject")
    private SubjectModel subject;
    /**
     * The JSON key "class" is a Java keyword, so the field is named mclass.
     */
    @SerializedName("class")
    private ClassDivisionModel mclass;
    @SerializedName("division")
    private ClassDivisionModel division;

    public String getTime_start_time() { return time_start_time; }

    public String getTime_end_time() { return time_end_time; }

    public String getVchr_subject_topic() { return vchr_subject_topic; }

    public int getInt_attendance_status() { return int_attendance_status; }

    public User getUser() { return user; }

    public SubjectModel getSubject() { return subject; }

    public ClassDivisionModel getMclass() { return mclass; }

    public ClassDivisionModel getDivision() { return division; }

    /**
     * Only the name is read from the nested user object.
     */
    public static class User implements Serializable {
        @SerializedName("name")
        private String name;

        public String getName() { return name; }
    }
}
