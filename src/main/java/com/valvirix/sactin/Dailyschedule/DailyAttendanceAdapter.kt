/*
 * Shows one row per student, with the name, the roll number and a spinner for the attendance type.
 * Each spinner choice is written back into the shared student list as a code from 1 to 4.
 * getAttendanceMappedJson later reads those codes back as JSON. Binding sets the spinner's adapter
 * and selection before it attaches the selection listener. Recycling detaches that listener, so
 * only the bound row's model is written.
 */
package com.valvirix.sactin.Dailyschedule

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel
import com.google.gson.Gson

/**
 * mValues is changed in place by the spinner listener, so any caller holding the same list sees
 * the chosen codes.
 */
class DailyAttendanceAdapter(
    private val mValues: List<StudentModel>,
    private val mListener: OnListClickListener?
) : RecyclerView.Adapter<DailyAttendanceAdapter.ViewHolder>() {

    private val attendanceTypes: ArrayList<String>;

    init {
        // The order here sets the codes: the index plus one is the stored code. "Present" is 0→1,
        // "Absent" is 1→2, "Late" is 2→3 and "Present With Cam Off" is 3→4.
        attendanceTypes = arrayListOf("Present", "Absent", "Late", "Present With Cam Off")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ViewHolder(
            inflater.inflate(
                R.layout.list_item_schedule_attendance,
                parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        // Setting the adapter on each bind resets the spinner to position 0 before the code-based
        // selection below.
        holder.appCompatSpinnerType.adapter = holder.arrayAdapter
        holder.textViewName.text = item.getStudent_name()
        holder.textViewRollNumber.text = item.getRoll_number()

        // Attendance type codes start at 1, spinner positions at 0
        when(item.daily_attendance_type){
            1-> holder.appCompatSpinnerType.setSelection(0)
            2-> holder.appCompatSpinnerType.setSelection(1)
            3-> holder.appCompatSpinnerType.setSelection(2)
            4-> holder.appCompatSpinnerType.setSelection(3)

        }
        // Attached after setSelection. For codes 1..4, a selection callback maps the position back
        // to the same code, so the stored value is rewritten unchanged. An unset code shows
        // position 0, and the callback leaves it unset until the user picks another entry.
        holder.appCompatSpinnerType.onItemSelectedListener = holder.onchangelistner
        with(holder.itemView) {
            tag = item
            setOnClickListener {
                mListener?.onListClick(item)
            }
        }
    }

    /**
     * Builds a map from each student's id to its current code, including codes that were never
     * set. Rows with the same id collapse to the last one in the list. Gson writes the map keys as
     * strings, so id 12 with code 3 becomes "12":3. The map is serialized twice, once for the log
     * and once for the return value.
     */
    fun getAttendanceMappedJson(): String {
        val map = HashMap<Any,Any>()

        for (model in mValues)    {
           map[model.id] = model.daily_attendance_type

        }

        val gson = Gson()
        Log.d("slist",gson.toJson(map))

        return gson.toJson(map)

    }
    override fun getItemCount(): Int = mValues.size

    /**
     * Detaching here means the next bind's adapter reset and setSelection cannot fire a listener
     * that looks up mValues with a missing or stale adapterPosition.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)

        holder.appCompatSpinnerType.onItemSelectedListener = null;
    }
    inner class ViewHolder(mView: View) :
        RecyclerView.ViewHolder(mView) {



        val textViewName: TextView = mView.findViewById(R.id.textViewTitle)
        val textViewRollNumber: TextView = mView.findViewById(R.id.textViewRollNumber)
        val appCompatSpinnerType: androidx.appcompat.widget.AppCompatSpinner = mView.findViewById(R.id.appCompatSpinnerType)
        val context: Context = mView.context;

        /**
         * The model is looked up through adapterPosition when the callback fires, so the write
         * goes to whatever row the holder is bound to at that moment.
         */
        var onchangelistner: AdapterView.OnItemSelectedListener? =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {

                    // An unset code, for example 0, stays unset when position 0 is reported. A
                    // real choice of "Present" on such a row is recorded only once the user moves
                    // to another entry and back.
                    if (position == 0 && mValues[adapterPosition].daily_attendance_type !in 1..4) return

                    // The label chosen at this position decides the code. The else branch matches
                    // none of the four current labels.
                    when (attendanceTypes[position]) {
                        "Present" -> {
                            mValues[adapterPosition].daily_attendance_type = 1
                        }
                        "Absent" -> {
                            mValues[adapterPosition].daily_attendance_type = 2
                        }

                        "Late" -> {
                            mValues[adapterPosition].daily_attendance_type = 3
                        }
                        "Present With Cam Off" -> {
                            mValues[adapterPosition].daily_attendance_type = 4
                        }
                        else -> {

                        }
                    }




                }

                override fun onNothingSelected(parent: AdapterView<*>) {

                }

            }

        /**
         * Each holder gets its own spinner adapter tied to its own spinner, so the check icon
         * follows that row's selection. All holders share the same label list.
         */
        val arrayAdapter = AttendanceTypeSpinnerAdapter(mView.context, attendanceTypes, appCompatSpinnerType)


    }


    /**
     * onListClick receives the model of the tapped row.
     */
    interface OnListClickListener {
        fun onListClick(item : StudentModel)
        fun onAttendanceTypeChanged(type : Int)
    }

}
