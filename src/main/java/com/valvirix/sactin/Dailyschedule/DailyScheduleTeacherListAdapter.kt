/*
 * Shows a list of DailyScheduleModel entries as teacher schedule rows in a RecyclerView.
 * onCreateViewHolder inflates a row and ViewHolder looks up its child views once. onBindViewHolder
 * then fills that row by position: 12-hour start and end times, topic, teacher, subject, and class
 * with division. It also sets the connector line and the attendance image for the row, and sends
 * row taps to the optional listener.
 */
package com.valvirix.sactin.Dailyschedule

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

/**
 * Rows are read from mValues by position; mListener may be null, and then taps are ignored.
 */
class DailyScheduleTeacherListAdapter(private var mValues: List<DailyScheduleModel>,
                                       private val mListener: OnListClickListener?)
    : RecyclerView.Adapter<DailyScheduleTeacherListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_daily_schedule_teacher, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        // Hides the connector line only under the last row, so with 4 items only position 3 hides
        // it; the else branch resets rows that were recycled from the last position.
        if (position == mValues.size - 1) {
            holder.viewLine.visibility = View.GONE
        } else {
            holder.viewLine.visibility = View.VISIBLE

        }
        // The patterns read a 24-hour time with seconds and write a 12-hour time with an AM/PM
        // marker, so 14:30:00 becomes 02:30 PM.
        holder.textViewStartTime.text =
            SMSUtils.changeDateFormat("HH:mm:ss", "hh:mm a", item.time_start_time)
        holder.textViewEndTime.text =
            SMSUtils.changeDateFormat("HH:mm:ss", "hh:mm a", item.time_end_time)
        holder.textViewDescription.text = item.vchr_subject_topic
        holder.textViewTeacher.text = item.user.name
        holder.textViewSubject.text = item.subject.subject_name
        // Joins the class and division names with one space, so "8" and "B" show as "8 B".
        holder.textViewClass.text = item.mclass.class_name + " " + item.division.division_name
        // Only an int_attendance_status of 2 shows the image; every other value hides it, and
        // setting both branches clears state left by a recycled row.
        if(item.int_attendance_status == 2){
            holder.imageViewSubject.visibility = View.VISIBLE
        }else{
            holder.imageViewSubject.visibility = View.GONE
        }
        // Stores the item as the row's tag and sends that item to mListener on tap; the ?. call
        // skips the tap when no listener was given.
        with(holder.itemView) {
            tag = item
            setOnClickListener { mListener?.onListClick(item) }
        }
    }

    override fun getItemCount(): Int = mValues.size

    /**
     * Looks up each child view once when the holder is created, so binding does not search the
     * view tree again.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        val viewLine:View = mView.findViewById(R.id.viewLine)
        val textViewStartTime: TextView = mView.findViewById(R.id.textViewStartTime)
        val textViewEndTime: TextView = mView.findViewById(R.id.textViewEndTime)
        val viewCircle: View = mView.findViewById(R.id.viewCircle)
        val textViewSubject: TextView = mView.findViewById(R.id.textViewSubject)
        val textViewTeacher: TextView = mView.findViewById(R.id.textViewTeacher)
        val textViewClass: TextView = mView.findViewById(R.id.textViewClass)
        val textViewDescription: TextView = mView.findViewById(R.id.textViewDescription)
        val imageViewSubject: ImageView = mView.findViewById(R.id.imageViewSubject)
    }

    /**
     * Called with the DailyScheduleModel bound to the tapped row.
     */
    interface OnListClickListener {
        fun onListClick(item: DailyScheduleModel)
    }

}
