/*
 * Displays schedule entries as a vertical timeline. For each row it shows start and end times
 * converted between the two time patterns, the subject, teacher, topic, and class with division.
 * The connector line is hidden on the last row only. A tap on a row passes that row's model to the
 * optional listener.
 */
package com.valvirix.sactin.Dailyschedule

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

/**
 * Rows are read by position from mValues, and the list is never changed here.
 */
class DailyScheduleStudentListAdapter(
    private var mValues: List<DailyScheduleModel>,
    private val mListener: OnListClickListener?
) : RecyclerView.Adapter<DailyScheduleStudentListAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ViewHolder(
            inflater.inflate(
                R.layout.list_item_daily_schedule_student,
                parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        // With 5 entries, only position 4 hides the line. Both branches are needed because a
        // recycled holder may carry a hidden line from an earlier last row.
        if (position == (mValues.size - 1)) {
            holder.viewLine.visibility = View.GONE
        } else {
            holder.viewLine.visibility = View.VISIBLE
        }
        // The 24-hour pattern HH:mm:ss and the 12-hour pattern hh:mm a are passed with the stored
        // time. In the hh:mm a pattern, 14:05 reads as 02:05 PM.
        holder.textViewStartTime.text = SMSUtils.changeDateFormat(
            "HH:mm:ss",
            "hh:mm a",
            item.time_start_time
        )

        holder.textViewEndTime.text = SMSUtils.changeDateFormat(
            "HH:mm:ss",
            "hh:mm a",
            item.time_end_time
        )

        holder.textViewDescription.text = item.getVchr_subject_topic()
        holder.textViewTeacher.text = item.user.name
        holder.textViewSubject.text = item.subject.subject_name
        // The class name and division name are joined by one space, for example "10" and "A" give
        // "10 A".
        holder.textViewClass.text = item.mclass.class_name + " " + item.division.division_name


        // The model is kept as the row's tag, and the click is ignored when no listener was given.
        with(holder.itemView) {
            tag = item
            setOnClickListener {
                mListener?.onListClick(item)
            }
        }

    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) :
        RecyclerView.ViewHolder(mView) {
        val viewLine: View = mView.findViewById(R.id.viewLine)
        val textViewStartTime: TextView = mView.findViewById(R.id.textViewStartTime)
        val textViewEndTime: TextView = mView.findViewById(R.id.textViewEndTime)
        val viewCircle: View = mView.findViewById(R.id.viewCircle)
        val textViewSubject: TextView = mView.findViewById(R.id.textViewSubject)
        val textViewTeacher: TextView = mView.findViewById(R.id.textViewTeacher)
        val textViewClass: TextView = mView.findViewById(R.id.textViewClass)
        val textViewDescription: TextView = mView.findViewById(R.id.textViewDescription)
    }


    /**
     * This is called with the tapped schedule entry.
     */
    interface OnListClickListener {
        fun onListClick(item : DailyScheduleModel)
    }

}
