/*
 * Retrofit service for the portal: each method names a path relative to APIClient.BASE_URL and
 * returns a Call that the caller runs. The nested Model classes give the JSON shapes that Gson
 * fills from the responses.
 */
package com.valvirix.sactin.Api;

import com.valvirix.sactin.Dailyschedule.Reports.ClassSubjectModel;
import com.valvirix.sactin.Dailyschedule.Reports.DailyScheduleReportModel;
import com.valvirix.sactin.Fees.CustomFeesModel;
import com.valvirix.sactin.Fees.FeesModel;
import com.valvirix.sactin.Homework.Admin.ClassDivisionModel;
import com.valvirix.sactin.Homework.SubjectModel;
import com.valvirix.sactin.help.HelpModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The portal API. Null query values are left out of the request.
 */
public interface APIInterface {
    @GET("api/tutorials")
    Call<Model.GetTutorialsResult> getTutorials();

    /**
     * Every filter is a boxed Integer, so the caller can leave out any of them by passing null.
     */
    @GET("api/attendance/hourly-report")
    Call<Model.GetHourlyAttendanceResult> getHourlyAttendanceReport(@Query("from_date") String from, @Query("to_date") String to,
            @Query("class_id") Integer classId, @Query("division_id") Integer divisionId,
            @Query("student_id") Integer studentId, @Query("subject_id") Integer subjectId);

    @GET("api/teacher/subjects")
    Call<Model.TeacherSubjectResult> getTeacherSubjectList();

    @GET("api/class-divisions")
    Call<Model.GetClassDivisionsResult> getClassDivisionList();

    /**
     * A primitive int is always sent, so this query always carries a class_division_id.
     */
    @GET("api/class-subjects")
    Call<Model.GetClassSubjectResult> getClassSubject(@Query("class_division_id") int id);

    @GET("api/fees")
    Call<Model.GetFeesResult> getStudentFees();

    @GET("api/custom-fees")
    Call<Model.GetCustomFeeResult> getCustomFees(@Query("student_id") int studentId);

    @FormUrlEncoded
    @POST("api/feedback/read")
    Call<Void> ChangeReadStatusFeedBack(@Field("feedback_id") int feedbackId);

    /**
     * Despite its name, this call posts a reply to one answer.
     */
    @FormUrlEncoded
    @POST("api/homework/answer-reply")
    Call<Model.TeacherReplyResult> getTeacherReply(@Field("answer_id") int answerId, @Field("content") String content,
            @Field("type") int type, @Field("bucket_link") String bucketLink);

    class Model {
        /**
         * When the response lacks a key, the field stays at its default: null for a list, false
         * for success.
         */
        public static class GetTutorialsResult {
            public boolean success;
            public ArrayList<HelpModel> data;
        }

        public static class GetHourlyAttendanceResult {
            public ArrayList<DailyScheduleReportModel> data;
        }

        public static class TeacherSubjectResult {
            public ArrayList<SubjectModel> data;
        }

        public static class GetClassDivisionsResult {
            public ArrayList<ClassDivisionModel> data;
        }

        public static class GetClassSubjectResult {
            public ArrayList<ClassSubjectModel> data;
        }

        public static class GetFeesResult {
            public ArrayList<FeesModel> data;
        }

        public static class GetCustomFeeResult {
            public ArrayList<CustomFeesModel> custom_fee_list;
        }

        public static class TeacherReplyResult {
            public String message;
        }
    }
}
