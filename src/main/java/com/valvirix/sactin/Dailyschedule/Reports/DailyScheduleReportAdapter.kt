/*
 * Shows a list of DailyScheduleReportModel entries as student attendance rows. Each bind loads a
 * profile image with Glide, shows the student's name and roll number, and fills the stacked
 * progress bar with the attendance counts. It also writes four count labels and sends row taps to
 * the optional listener. clearData empties the list that was passed in, which is the same list
 * object the caller holds, and then redraws the rows.
 */
package com.valvirix.sactin.Dailyschedule.Reports

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.Common.StackProgressBar
import com.valvirix.sactin.R

import java.util.ArrayList

class DailyScheduleReportAdapter(private val mValues: ArrayList<DailyScheduleReportModel>,
                                  private val mListener: OnListClickListener?)
    : RecyclerView.Adapter<DailyScheduleReportAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_daily_schedule_report, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]

        // Loads the image at APIClient.BASE_URL into the profile view, showing empty_profile until
        // the load finishes.
        Glide.with(holder.itemView.context).load(APIClient.BASE_URL)
            .apply(RequestOptions().placeholder(R.drawable.empty_profile))
            .into(holder.imageViewProfile!!)
        // Holder fields are nullable, so each !! throws NullPointerException if the layout lacks
        // that id.
        holder.textViewStudentName!!.text = item.student_name
        holder.textViewRollNumber!!.text = item.roll_number
        // progressBar is a val, so after this !! the compiler smart-casts it to non-null and the
        // next three lines need none.
        holder.progressBar!!.total_Progress=item.total_attendance
        holder.progressBar.absent_progress=item.absent
        holder.progressBar.late_progress=item.late
        holder.progressBar.present_progress=item.present

        // Each label has the form "Name : count", so present = 18 shows "Present : 18".
        holder.textViewPresent!!.text="Present : "+item.present.toString()
        holder.textViewAbsent!!.text="Absent : "+item.absent.toString()
        holder.textViewLate!!.text="Late : "+item.late.toString()
        holder.textViewTotal!!.text="Total : "+item.total_attendance.toString()


        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                mListener?.onlistclicked(item)
            }
        })
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        /**
         * findViewById is typed as CircleImageView and the result is stored as an ImageView.
         */
        val imageViewProfile: ImageView? = mView.findViewById<CircleImageView>(R.id.imageViewProfile)
        val textViewStudentName: TextView? = mView.findViewById(R.id.textViewStudentName)
        val textViewRollNumber: TextView? = mView.findViewById(R.id.textViewRollNumber)

        val textViewPresent: TextView? = mView.findViewById(R.id.textViewPresent)
        val textViewLate: TextView? = mView.findViewById(R.id.textViewLate)
        val textViewAbsent: TextView? = mView.findViewById(R.id.textViewAbsent)
        val textViewTotal: TextView? = mView.findViewById(R.id.textViewTotal)

        val progressBar: StackProgressBar? = mView.findViewById(R.id.progressBar)
    }

    /**
     * Called with the DailyScheduleReportModel bound to the tapped row.
     */
    interface OnListClickListener {
        fun onlistclicked(item: DailyScheduleReportModel)
    }
    /**
     * Empties the caller's list, so getItemCount becomes 0, and redraws the whole list.
     */
    fun clearData() {
        mValues.clear()
        notifyDataSetChanged()
    }
}
