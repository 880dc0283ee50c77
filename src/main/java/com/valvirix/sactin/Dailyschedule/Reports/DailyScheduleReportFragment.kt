/*
 * Shows a daily schedule report screen: the user picks a date range, a class and an optional
 * subject in a right-side drawer, then searches. Views are bound in onCreateView, and listeners
 * plus the first class-list request are set up in onActivityCreated. The class list is fetched
 * first, choosing a class fetches that class's subjects, and the search reads both lists through
 * the spinner positions. Each successful search replaces mValues and the list adapter. The Excel
 * icon hands mValues to ExportCSVTask, which writes a CSV file off the main thread and then offers
 * to open it.
 */
package com.valvirix.sactin.Dailyschedule.Reports

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Homework.Admin.ClassDivisionModel
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DailyScheduleReportFragment : Fragment() {
    lateinit var recyclerView: RecyclerView
    lateinit var editTextFromDate: EditText
    lateinit var editTextToDate: EditText
    var spinnerClass: Spinner? = null
    var spinnerSubject: Spinner? = null
    lateinit var buttonSearch: AppCompatButton
    lateinit var imageViewExcel: ImageView
    lateinit var progressBar: ProgressBar

    lateinit var imageViewSearch: ImageView
    lateinit var imageViewBack: ImageView
    lateinit var toolbarLayout: Toolbar
    /**
     * Rows from the last successful search; replaced wholesale on each one, and read by the export
     * at the moment the Excel icon is clicked.
     */
    private var mValues: ArrayList<DailyScheduleReportModel> = ArrayList()

    var mAdapter: DailyScheduleReportAdapter? = null

    /**
     * Today's date, refreshed on every picker click and used only to seed the pickers; month here
     * is the zero-based Calendar index.
     */
    var day = 0
    var month = 0
    var year = 0

    /**
     * Last picked date, shared by both listeners; month is stored one-based, so the value shown in
     * the field is the same month the picker showed.
     */
    var myYear = 0
    var myMonth = 0
    var myDay = 0

    /**
     * Kept in the same order as the spinner entries, one position behind them because of the
     * placeholder at index 0.
     */
    var classDivisionList=ArrayList<ClassDivisionModel>()
    var classSubjectList=ArrayList<ClassSubjectModel>()
    /**
     * Filled from the spinner selections only when a search passes validation; a null subjectid
     * means the request carries no subject.
     */
    var classid: Int? = null
    var divisionid: Int?= null
    var subjectid: Int?=null

    /**
     * Writes the date as day-month-year with no zero padding, e.g. dayOfMonth 7 and monthOfYear 0
     * give "7-1-" followed by the year, and clears any error left by the search validation.
     */
    var fromDateListener: DatePickerDialog.OnDateSetListener = DatePickerDialog.OnDateSetListener { datePicker, year, monthOfYear, dayOfMonth ->
        myDay = dayOfMonth
        myYear = year
        myMonth = monthOfYear+1
        editTextFromDate.setText(myDay.toString()+"-"+myMonth+"-"+myYear)
        editTextFromDate.error=null
    }

    /**
     * Same as fromDateListener but fills the to-date field; both share the myDay, myMonth and
     * myYear fields.
     */
    var toDateListener: DatePickerDialog.OnDateSetListener = DatePickerDialog.OnDateSetListener { datePicker, year, monthOfYear, dayOfMonth ->
        myDay = dayOfMonth
        myYear = year
        myMonth = monthOfYear+1
        editTextToDate.setText(myDay.toString()+"-"+myMonth+"-"+myYear)
        editTextToDate.error=null
    }



    var drawerLayout: DrawerLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        if (arguments != null) {
        }
    }



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val rootView = inflater.inflate(
            R.layout.fragment_daily_schedule_report, container, false
        )

        buttonSearch = rootView.findViewById(R.id.buttonSearch)
        recyclerView = rootView.findViewById(R.id.recyclerView)
        val mLayoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recyclerView.setLayoutManager(mLayoutManager)

        editTextFromDate = rootView.findViewById(R.id.editTextFromDate)
        editTextToDate = rootView.findViewById(R.id.editTextToDate)
        spinnerClass = rootView.findViewById(R.id.spinner_class)
        spinnerSubject = rootView.findViewById(R.id.spinner_subject)
        imageViewExcel = rootView.findViewById(R.id.imageViewExcel)
        progressBar = rootView.findViewById(R.id.progressBar)


        imageViewSearch = rootView.findViewById(R.id.imageViewSearch)
        imageViewBack = rootView.findViewById(R.id.imageViewBack)

        // the search filters live in a drawer on the right
        drawerLayout = rootView.findViewById(R.id.drawer_layout)
        // Opened at once so the filters are the first thing shown; only a successful search closes
        // it again.
        drawerLayout?.openDrawer(Gravity.RIGHT)

        imageViewSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                drawerLayout?.openDrawer(Gravity.RIGHT)
            }
        })

        imageViewExcel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Captures mValues as it is now: before any search it is empty and the file holds
                // only the title and heading lines. With no context attached nothing is exported.
                var exportCSVTask: ExportCSVTask? =
                    context?.let { ExportCSVTask(it,"Dailyschedule",mValues) }
                exportCSVTask?.execute();

            }
        })

        buttonSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Validates the filters and runs the search; the result replaces the list below.
                getHourlyAttendanceReport()

            }
        })


        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // These listeners are set here, after onCreateView has assigned the lateinit views, since
        // reading them earlier would throw.
        imageViewBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.onBackPressed()

            }
        })

        editTextFromDate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The picker always opens at today's date, not at the date already in the field.
                val c = Calendar.getInstance()
                day = c[Calendar.DAY_OF_MONTH]
                month = c[Calendar.MONTH]
                year = c[Calendar.YEAR]


                val datePickerDialog = context?.let {
                    DatePickerDialog(
                        it,
                        fromDateListener, year,
                        month, day
                    )
                }
                datePickerDialog?.show()

            }
        })

        editTextToDate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val c = Calendar.getInstance()
                day = c[Calendar.DAY_OF_MONTH]
                month = c[Calendar.MONTH]
                year = c[Calendar.YEAR]


                val datePickerDialog = context?.let {
                    DatePickerDialog(
                        it,
                        toDateListener, year,
                        month, day
                    )
                }
                datePickerDialog?.show()

            }
        })




        // Both fields start at today in the same d-M-yyyy form the listeners write, so a search
        // works without opening a picker; Calendar.MONTH is zero-based, hence the +1.
        val calendar: Calendar = Calendar.getInstance()

        editTextToDate.setText(calendar.get(Calendar.DATE).toString()+"-"+(calendar.get(Calendar.MONTH)+1).toString()+"-"+calendar.get(Calendar.YEAR).toString())
        editTextFromDate.setText(calendar.get(Calendar.DATE).toString()+"-"+(calendar.get(Calendar.MONTH)+1).toString()+"-"+calendar.get(Calendar.YEAR).toString())

        // The class spinner stays empty until this reply arrives, so until then a search stops at
        // the class check.
        addClassesOnSpinner()

    }



    /**
     * Checks both dates and the class choice, maps spinner positions to ids, sends the report
     * request and, on success, swaps in a new adapter built from the returned rows.
     */
    fun getHourlyAttendanceReport(){

        val strDateFrom = editTextFromDate.text.toString().trim()
        val strDateTo = editTextToDate.text.toString().trim()
        // Converts the displayed text into yyyy-MM-dd for the request; an empty result is treated
        // below as a missing date.
        val fromDate = SMSUtils.changeDateFormat("dd-M-yyyy", "yyyy-MM-dd", strDateFrom)
        val toDate = SMSUtils.changeDateFormat("dd-M-yyyy", "yyyy-MM-dd", strDateTo)

        if (fromDate.length == 0) {
            editTextFromDate.error = "enter date"
            editTextFromDate.requestFocus()
            return
        }

        if (toDate.length == 0) {
            editTextToDate.error = "enter date"
            editTextToDate.requestFocus()
            return
        }

        // Position 0 is the "Select class" placeholder, so every real entry sits one place further
        // down than in classDivisionList. Before the classes have loaded the position is -1.
        if(spinnerClass!!.selectedItemPosition > 0) {
            classid=classDivisionList[spinnerClass!!.selectedItemPosition - 1].class_id
            divisionid=classDivisionList[spinnerClass!!.selectedItemPosition - 1].division_id
            val subjectPosition = spinnerSubject!!.selectedItemPosition
            // Subject position 2 maps to classSubjectList[1]; position 0 (placeholder or the blank
            // entry shown while subjects load) gives null.
            subjectid=if (subjectPosition > 0) classSubjectList[subjectPosition - 1].fk_int_subject_id else null
        }
        else{
            Toast.makeText(activity,"Please Select class",Toast.LENGTH_SHORT).show()
            return
        }


        // Hidden again in both callbacks.
        progressBar?.setVisibility(View.VISIBLE)

        val requestCall = activity?.let {
            APIClient.getInstance()!!.getClient(it)!!.create(APIInterface::class.java).getHourlyAttendanceReport(fromDate, toDate, classid, divisionid, null, subjectid)
        }

        requestCall?.enqueue(object  : Callback<APIInterface.Model.GetHourlyAttendanceResult>{
            override fun onResponse(
                call: Call<APIInterface.Model.GetHourlyAttendanceResult>,
                response: Response<APIInterface.Model.GetHourlyAttendanceResult>
            ) {

                progressBar?.setVisibility(View.GONE)

                // A non-success reply only hides the progress bar; the drawer stays open and the
                // previous rows stay on screen.
                if (response.isSuccessful){

                    drawerLayout?.closeDrawers()

                    // Replacing mValues here is what makes the next export write these rows.
                    mValues= response.body()!!.data

                    // Empties the old adapter before the RecyclerView is given a new one.
                    mAdapter?.clearData();

                    val listener = object :
                        DailyScheduleReportAdapter.OnListClickListener {
                        // Row clicks are accepted but do nothing.
                        override fun onlistclicked(item: DailyScheduleReportModel) {

                        }
                    }

                    mAdapter = DailyScheduleReportAdapter(response.body()!!.data,listener)
                    recyclerView.adapter = mAdapter
                }
            }

            override fun onFailure(
                call: Call<APIInterface.Model.GetHourlyAttendanceResult>,
                t: Throwable
            ) {
                // Network or parsing failures end here; the user sees the generic no-network
                // message.
                Log.d("data", t.message)
                context?.let { it1 ->
                    Toasty.error(
                        it1,
                        R.string.no_network_message,
                        Toasty.LENGTH_SHORT,
                        true
                    ).show()
                }
                progressBar?.setVisibility(View.GONE)
                call.cancel()
            }

        })

    }


    /**
     * Fetches the class-division list, fills the class spinner with a leading placeholder and
     * installs the listener that reloads subjects for each chosen class.
     */
    fun  addClassesOnSpinner() {

        val requestCallback = activity?.let {
            APIClient.getInstance()!!.getClient(it)
        }!!.create(APIInterface::class.java).getClassDivisionList()


        requestCallback.enqueue(object : Callback<APIInterface.Model.GetClassDivisionsResult> {

            override fun onResponse(call: Call<APIInterface.Model.GetClassDivisionsResult>,response: Response<APIInterface.Model.GetClassDivisionsResult>) {

                if (response.isSuccessful){
                    classDivisionList = response.body()!!.data


                    val classNames = ArrayList<String>()
                    for (classDivision in classDivisionList) {
                        // Class and division names are joined with no separator, e.g. "5" and "A"
                        // show as "5A".
                        classNames.add("${classDivision.class_name}"+"${classDivision.division_name}")
                    }
                    // Inserting the placeholder at index 0 is what creates the one-position offset
                    // used by the search and the selection listener.
                    classNames.add(0, "Select class")

                    // The fragment may have left its activity before the reply came.
                    var classadapter = ArrayAdapter(
                        context ?: return,
                        R.layout.my_spinner,
                        classNames
                    )

                    classadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    spinnerClass!!.adapter = classadapter

                    // Choosing the placeholder (position 0) leaves the subject spinner as it was.
                    spinnerClass!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>, v: View?, position: Int, id: Long) {

                            if(position > 0){

                                // Resets the subject spinner to a single blank entry so the
                                // previous class's subject positions can't be read against the new
                                // class while the new list loads; position 0 then maps to a null
                                // subject.
                                var  subjectadapter = ArrayAdapter(
                                    requireContext(),
                                    R.layout.my_spinner,
                                    arrayOf("")
                                )

                                subjectadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                spinnerSubject!!.adapter = subjectadapter

                                // Sends the entry's id field, not its class_id or division_id.
                                addClassSubjectOnSpinner(classDivisionList[position-1].id)

                            }



                        }

                        override fun onNothingSelected(parent: AdapterView<*>) {

                        }
                    }

                }
            }

            override fun onFailure(call: Call<APIInterface.Model.GetClassDivisionsResult>, t: Throwable) {

                context?.let {
                    Toasty.error(it,R.string.no_network_message, Toasty.LENGTH_SHORT, true).show();
                }
                call.cancel()
            }
        })
    }



    /**
     * Fetches the subjects for one class-division id and refills the subject spinner with "Select
     * subject" at index 0 followed by each subject name.
     */
    fun  addClassSubjectOnSpinner(id : Int) {

        val requestCallback = activity?.let {
            APIClient.getInstance()!!.getClient(it)
        }!!.create(APIInterface::class.java).getClassSubject(id)

        requestCallback.enqueue(object : Callback<APIInterface.Model.GetClassSubjectResult> {

            override fun onResponse(call: Call<APIInterface.Model.GetClassSubjectResult>,response: Response<APIInterface.Model.GetClassSubjectResult>) {

                if (response.isSuccessful){
                    // Replaced on each reply; the search maps subject positions to this list with
                    // the same one-position offset.
                    classSubjectList = response.body()!!.data


                    val subjectNames = ArrayList<String>()
                    for (classSubject in classSubjectList) {
                        subjectNames.add("${classSubject.vchr_subject_name}")
                    }
                    subjectNames.add(0, "Select subject")

                    var subjectadapter = ArrayAdapter(
                        context ?: return,
                        R.layout.my_spinner,
                        subjectNames
                    )

                    subjectadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    spinnerSubject!!.adapter = subjectadapter

                }
            }

            override fun onFailure(call: Call<APIInterface.Model.GetClassSubjectResult>, t: Throwable) {
                context?.let {
                    Toasty.error(it, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show();
                }
                call.cancel()
            }
        })
    }

    /**
     * Writes the given rows to a CSV file in a background thread and reports the outcome in
     * onPostExecute through its string result.
     */
    class ExportCSVTask(
        private val context: Context,
        fileName: String,
        private var results: ArrayList<DailyScheduleReportModel>
    ) : AsyncTask<String, String, String>() {
        /**
         * Set in doInBackground and read by the Open button, which runs only after doInBackground
         * returned.
         */
        lateinit var file: File

        override fun onPreExecute() {

        }

        override fun doInBackground(vararg p0: String?): String {
            // Reports go to a folder named after the app, with a Reports subfolder, on external
            // storage; missing folders are created.
            val dir =
                File(Environment.getExternalStorageDirectory(), context?.getString(R.string.app_name)+"/"+"Reports")
            if (!dir.exists()) {
                dir.mkdirs()
            }
            var fileName = "Dailyschedule_report.csv"
            fileName = fileName.replace(" ".toRegex(), "_")

            // pick the first file name that does not exist yet
            var i = 0
            file = File(dir, fileName)
            // Example: if "Dailyschedule_report.csv" and "Dailyschedule_report__1.csv" exist, the
            // loop stops at "Dailyschedule_report__2.csv", so an earlier export is never
            // overwritten.
            while (file.exists()) {
                i++
                fileName = "Dailyschedule_report" + "__" + i + ".csv"
                fileName = fileName.replace(" ".toRegex(), "_")
                file = File(dir, fileName)
            }

            try {
                val f = FileWriter(file.absoluteFile)
                // Closing the buffered writer flushes it; use closes it also when a write fails.
                BufferedWriter(f).use { bw ->

                    bw.write("Attendance Report\n")
                    // The header row has six column titles; each data row adds a seventh, empty value.
                    bw.write("Roll No." + ", " + "Student Name" + ", " + "Present" + ", " + "Absent" + ", " + "Late" + ", " + "Total" + " " + "\n")
                    // Every value is wrapped in double quotes and the rows are written in the
                    // list's order.
                    for (dto in results) {
                        bw.write("\"" + dto.roll_number + "\"" + "," + "\"" + dto.student_name + "\"" + "," + "\"" + dto.present + "\"" + "," + "\"" + dto.absent + "\"" + "," + "\"" + dto.late + "\"" + "," + "\"" + dto.total_attendance.toString() +"\","+ "\"\"" +"\n")

                    }
                }
            } catch (e: IOException) {
                // Only an IOException is caught, and it turns into the "failed" result.
                Log.e("MainActivity", e.message, e)
                return "failed"
            }
            // An empty string marks success.
            return ""
        }

        override fun onPostExecute(result: String) {
            // An empty result string is what selects the success dialog; "failed" means the file
            // could not be written.
            if (result.isEmpty()) {
                // The dialog offers only an Open button; dismissing it leaves the file in place.
                AlertDialog.Builder(context).setMessage("Export Successful !").setPositiveButton(
                    "Open"
                ) { di, i ->
                    val cvFile = FileProvider.getUriForFile(
                        context!!,
                        "com.valvirix.sactin.mbemskumarakom.provider",
                        file
                    )
                    openAttachement(context, cvFile)
                }
                    .show()

            } else {
                Toast.makeText(context, "Export failed!", Toast.LENGTH_SHORT).show()
            }
        }

        private fun openAttachement(context: Context, attachment: Uri) {
            // The MIME type comes from SMSUtils and is passed together with the URI so the chooser
            // can list apps that handle it.
            val mime = SMSUtils.getMimeType(context, attachment)
            Log.d("uri", mime + "   " + attachment.toString())
            try {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(attachment, mime)
                // Grants the chosen app read access to the content URI for this intent.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.startActivity(Intent.createChooser(intent, "Open with"))
            } catch (ex: java.lang.Exception) {
                Toast.makeText(context, "No Apps Can Open This File", Toast.LENGTH_SHORT).show()
            }
        }
    }



}
