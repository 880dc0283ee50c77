/*
 * Shows a teacher's hourly attendance report over a date range for one chosen class and subject
 * entry, and can export the loaded rows to a CSV file. When the activity is created, both date
 * fields are set to today and the teacher's subject list is fetched to fill the spinner. The
 * search button reads the two dates and the spinner choice, converts the dates to yyyy-MM-dd and
 * requests the report. The reply replaces mValues and a new adapter is bound to the list. The
 * export icon hands the current mValues to ExportCSVTask, which writes the file off the main
 * thread and then offers to open it through a FileProvider URI.
 */
package com.valvirix.sactin.Dailyschedule

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.GetHourlyAttendanceResult
import com.valvirix.sactin.Api.APIInterface.Model.TeacherSubjectResult
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Dailyschedule.Reports.DailyScheduleReportAdapter
import com.valvirix.sactin.Dailyschedule.Reports.DailyScheduleReportModel
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.util.ArrayList
import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DailyScheduleTeacherReportFragment : Fragment() {

    lateinit var recyclerView: RecyclerView
    lateinit var progressBar: ProgressBar
    lateinit var toolbarLayout: androidx.appcompat.widget.Toolbar
    lateinit var editTextFromDate: EditText
    lateinit var editTextToDate: EditText
    lateinit var imageViewExcel: ImageView
    lateinit var buttonSearch: androidx.appcompat.widget.AppCompatButton

    /**
     * Rows on screen, replaced as a whole by each successful search, and the list the export reads
     * at click time; before any search it is empty, so an export then writes only the two header
     * lines.
     */
    private var mValues: ArrayList<DailyScheduleReportModel> = ArrayList()
    var mAdapter: DailyScheduleReportAdapter? = null
    var spinnerSubject: Spinner? = null
    /**
     * Shared by both date listeners and holding the last picked date with a 1-based month; nothing
     * outside the listeners reads them.
     */
    var myDay: Int = 0
    var myYear: Int = 0
    var myMonth: Int = 0

    /**
     * Today's date with Calendar's 0-based month, set just before a picker opens and used as its
     * initial selection.
     */
    var day: Int = 0
    var month: Int = 0
    var year: Int = 0

    /**
     * Replaced by getTeacherSubjects; spinner position p maps to subjectList[p - 1] because of the
     * placeholder inserted at position 0.
     */
    var subjectList = ArrayList<SubjectModel>()
    /**
     * Filled from the spinner choice just before each report request and null until the first
     * search.
     */
    var classid: Int? = null
    var subjectid: Int? = null
    var divisionid: Int? = null
    /**
     * The picker gives a 0-based month and the text is written without zero padding, so day 5 with
     * month index 2 becomes "5-3-" followed by the year, matching the "dd-M-yyyy" pattern used
     * when searching; clearing the error removes an earlier "enter date" mark.
     */
    var fromDateListener = DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
        myDay = dayOfMonth
        myMonth = month + 1
        myYear = year
        editTextFromDate?.setText("$myDay-$myMonth-$myYear")
        editTextFromDate?.error = null

    }
    /**
     * Same conversion as fromDateListener, but it writes the end of the range.
     */
    var toDateListener = DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
        myDay = dayOfMonth
        myMonth = month + 1
        myYear = year
        editTextToDate?.setText("$myDay-$myMonth-$myYear")
        editTextToDate?.error = null

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        arguments?.let {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_daily_schedule_teacher_report, container, false)
        buttonSearch = view.findViewById(R.id.buttonSearch)
        recyclerView = view.findViewById(com.valvirix.sactin.mbemskumarakom.R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        editTextFromDate = view.findViewById(R.id.editTextFromDate)
        editTextToDate = view.findViewById(R.id.editTextToDate)
        spinnerSubject = view.findViewById(R.id.spinner_subject)
        imageViewExcel = view.findViewById(R.id.imageViewExcel)
        progressBar = view.findViewById(com.valvirix.sactin.mbemskumarakom.R.id.progressBar)

        // A new task is built on each click because an AsyncTask instance can run only once; with
        // no context attached, nothing is exported.
        imageViewExcel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var task: ExportCSVTask? = null
                context?.let { task = ExportCSVTask(it, "Dailyschedule", mValues) }
                task?.execute()
            }
        })

        buttonSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                getHourlyAttendanceReport()

            }

        })
        return view
    }

    /**
     * The date pickers, default dates and subject fetch are set up here, after onCreateView has
     * returned the view that requireView needs.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<ImageView>(R.id.imageViewBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.onBackPressed()
            }
        })

        editTextFromDate?.setOnClickListener {
            // Each picker always opens on today's date, not on the date already in the field.
            val cal = Calendar.getInstance()
            day = cal.get(Calendar.DAY_OF_MONTH)
            month = cal.get(Calendar.MONTH)
            year = cal.get(Calendar.YEAR)

            context?.let { it1 ->
                DatePickerDialog(
                        it1,
                        fromDateListener,
                        year,
                        month,
                        day
                )
            }?.show()
        }

        editTextToDate?.setOnClickListener {
            val cal = Calendar.getInstance()
            day = cal.get(Calendar.DAY_OF_MONTH)
            month = cal.get(Calendar.MONTH)
            year = cal.get(Calendar.YEAR)

            context?.let { it1 ->
                DatePickerDialog(
                        it1,
                        toDateListener,
                        year,
                        month,
                        day
                )
            }?.show()
        }

        // Both fields default to today in the same d-M-yyyy form the listeners write, so a search
        // without picking dates covers just today.
        val c = Calendar.getInstance()
        editTextToDate.setText(""+ c.get(Calendar.DAY_OF_MONTH)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.YEAR))
        editTextFromDate.setText("" + c.get(Calendar.DAY_OF_MONTH)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.YEAR))

        // Until this reply arrives the spinner has no adapter, so a search stops at the "Please
        // Select class" toast.
        getTeacherSubjects()

    }


    fun getHourlyAttendanceReport() {
        val fromDate = editTextFromDate?.text.toString().trim()
        val toDate = editTextToDate?.text.toString().trim()

        // An empty string back is taken as a missing or unreadable date and stops the search with
        // an error on that field.
        val fDate = SMSUtils.changeDateFormat("dd-M-yyyy", "yyyy-MM-dd", fromDate)
        val tDate = SMSUtils.changeDateFormat("dd-M-yyyy", "yyyy-MM-dd", toDate)

        if (fDate.isEmpty()) {
            editTextFromDate?.error = "enter date"
            editTextFromDate?.requestFocus()
            return
        }
        if (tDate.isEmpty()) {
            editTextToDate?.error = "enter date"
            editTextToDate?.requestFocus()
            return
        }

        // Position 0 of the spinner is the "Select class" placeholder, so list index is position
        // minus one. Before the subjects have loaded the spinner has no adapter and the position
        // is -1. Without a chosen class the search stops at a toast.
        if (spinnerSubject!!.selectedItemPosition > 0) {
            // position 0 is the "Select class" placeholder
            classid = subjectList[spinnerSubject?.selectedItemPosition!!.minus(1)].class_id
            divisionid = subjectList[spinnerSubject?.selectedItemPosition!!.minus(1)].division_id
            subjectid = subjectList[spinnerSubject?.selectedItemPosition!!.minus(1)].id
        } else {
            Toast.makeText(activity,"Please Select class", Toast.LENGTH_SHORT).show()
            return
        }

        // The progress bar is hidden again in both callbacks below.
        progressBar.visibility = View.VISIBLE
        //---------Api Client-----------
        val apiService = activity?.let { APIClient.getInstance()!!.getClient(it)!!.create<APIInterface>(APIInterface::class.java) }

        // The fifth parameter of the report request is passed as null.
        val call: Call<GetHourlyAttendanceResult>? = apiService?.getHourlyAttendanceReport(fDate,tDate,classid,divisionid,null,subjectid)
        call?.enqueue(object : Callback<GetHourlyAttendanceResult> {
            // On success the rows are replaced; the adapter is rebuilt from mValues either way, so
            // a non-success status shows the previous rows again.
            override fun onResponse(call: Call<GetHourlyAttendanceResult>, response: Response<GetHourlyAttendanceResult>) {
                progressBar.visibility = View.GONE

                if (response.isSuccessful) {
                    mValues = response.body()!!.data
                    mAdapter?.clearData()
                }
                // Row clicks go to an empty listener, so tapping a row does nothing.
                val onListItemClick = object : DailyScheduleReportAdapter.OnListClickListener {
                    override fun onlistclicked(item: DailyScheduleReportModel) {
                    }

                }
                mAdapter =
                    DailyScheduleReportAdapter(
                        mValues,
                        onListItemClick
                    )
                recyclerView.adapter = mAdapter
            }

            // Called on a network or conversion failure; the toast is shown only while the
            // fragment is attached.
            override fun onFailure(call: Call<GetHourlyAttendanceResult>, t: Throwable) {
                Log.d("data", t.message)
                context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT,true).show() }
                progressBar.visibility = View.GONE
                call.cancel()
            }

        })
    }

    /**
     * Fetches the teacher's subject entries and turns each one into a spinner label, then inserts
     * the placeholder at position 0 so that positions are shifted by one against subjectList.
     */
    fun getTeacherSubjects() {
        val apiService = activity?.let { APIClient.getInstance()!!.getClient(it) }!!.create<APIInterface>(APIInterface::class.java)

        apiService.teacherSubjectList.enqueue(object : Callback<TeacherSubjectResult> {
            override fun onResponse(call: Call<TeacherSubjectResult>, response: Response<TeacherSubjectResult>) {
                if (response.isSuccessful) {
                    subjectList = response.body()!!.data
                    val subjects = ArrayList<String>()
                    for (list in subjectList) {
                        // Subject "Maths", class "X" and division "A" give the label "Maths  XA",
                        // with two spaces after the subject and none between class and division.
                        subjects.add(list.subject_name + "  " + list.class_name + list.division_name)
                    }
                    subjects.add(0, "Select class")
                    // The fragment may have left its activity before the reply came.
                    val adapter: ArrayAdapter<String> = ArrayAdapter(context ?: return, R.layout.simple_spinner, subjects)
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    spinnerSubject!!.adapter = adapter
                }

            }

            // On failure the spinner keeps no adapter, so searching is blocked until the screen is
            // opened again.
            override fun onFailure(call: Call<TeacherSubjectResult>, t: Throwable) {
                context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT,true).show() }
            }
        })
    }


    /**
     * Writes the rows as CSV on a background thread and reports back on the main thread; the
     * execute parameters are not read, an empty result string means success and "failed" means an
     * IOException, and the context is kept for the dialog and the open intent.
     */
    class ExportCSVTask(private val context: Context, reportName: String, private var results: ArrayList<DailyScheduleReportModel>) : AsyncTask<String, String, String>() {

        lateinit var file: File

        override fun onPreExecute() {

        }

        override fun doInBackground(vararg params: String): String {
            // The files go under the external storage root in the folder named after the app, in
            // its Reports subfolder, which is created when it is absent.
            val exportDir = File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name) + "/Reports")
            if (!exportDir.exists()) {
                exportDir.mkdirs()
            }

            file = File(exportDir, "Dailyschedule_report.csv".replace(" ", "_"))
            // Tries Dailyschedule_report.csv first, then Dailyschedule_report__1.csv, __2 and so
            // on, and takes the first name not yet used, so an earlier export is never
            // overwritten.
            var i = 0
            // pick a file name that does not exist yet
            while (file.exists()) {
                i++
                file = File(exportDir, ("Dailyschedule_report__" + i + ".csv").replace(" ", "_"))
            }
            try {
                // use closes the writer also when a write fails
                BufferedWriter(FileWriter(file.absoluteFile)).use { csvWrite ->

                    csvWrite.write("Attendance Report\n")
                    // The header names six columns, while each data row quotes the six values and
                    // then adds an empty quoted field, giving seven fields per row.
                    csvWrite.write("Roll No., Student Name, Present, Absent, Late, Total \n")
                    for (model in results) {
                        csvWrite.write("\"" + model.roll_number + "\",\"" + model.student_name + "\",\"" +
                                model.present + "\",\"" + model.absent + "\",\"" + model.late + "\",\"" +
                                model.total_attendance.toString() + "\",\"\"\n")
                    }
                }
            } catch (e: IOException) {
                Log.e("MainActivity", e.message, e)
                return "failed"
            }

            // An empty string tells onPostExecute the write succeeded.
            return ""
        }

        /**
         * On success the dialog's Open button builds a content URI for the written file; the
         * authority string must match a FileProvider declared in the manifest, or getUriForFile
         * throws.
         */
        override fun onPostExecute(result: String) {
            if (result.isEmpty()) {
                AlertDialog.Builder(context)
                    .setMessage("Export Successful !")
                    .setPositiveButton("Open", DialogInterface.OnClickListener { dialog, id ->
                        val attachmentUri = FileProvider.getUriForFile(context,
                            "com.valvirix.sactin.mbemskumarakom.provider", file)
                        openAttachement(context, attachmentUri)
                    }).show()
            } else {
                Toast.makeText(context, "Export failed!", Toast.LENGTH_SHORT).show()
            }

        }

        /**
         * Asks SMSUtils for the MIME type of the URI and sends an ACTION_VIEW intent through a
         * chooser; any exception, such as no app handling the type, ends in a toast.
         */
        private fun openAttachement(context: Context, attachment: Uri) {
            val mime = SMSUtils.getMimeType(context, attachment)
            var uri = attachment
            Log.d("uri", mime.toString() + "   " + uri.toString())

            try {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(uri, mime)
                // The read grant lets the chosen app open the content URI without its own storage
                // permission.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.startActivity(Intent.createChooser(intent, "Open with"))
            } catch (e: Exception) {
                Toast.makeText(context, "No Apps Can Open This File", Toast.LENGTH_SHORT).show()
            }


        }
    }

}
