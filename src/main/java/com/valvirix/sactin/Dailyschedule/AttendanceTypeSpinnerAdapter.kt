/*
 * Renders a list of attendance-type labels for a spinner, both the closed view and the dropdown
 * rows. Each row gets a border drawable and text color chosen by matching the label's exact text:
 * "Present" is green, "Absent" is red, "Late" is yellow, and any other label is grey. In the
 * dropdown, a check icon appears only on the row whose position equals the spinner's current
 * selection, so the adapter keeps a reference to the spinner it serves.
 */
package com.valvirix.sactin.Dailyschedule

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner

import com.valvirix.sactin.R

/**
 * The position of each label in attendanceTypes is the position the spinner reports. The spinner
 * reference is read only to find the selected row for the check icon.
 */
class AttendanceTypeSpinnerAdapter(
    var context: Context,
    var attendanceTypes: List<String>,
    var spinner: AppCompatSpinner
) :
    BaseAdapter() {


    override fun getCount(): Int {
        return attendanceTypes.size
    }

    override fun getItem(pos: Int): Any {
        return attendanceTypes[pos]
    }

    /**
     * The id is just the position, so ids move with the labels if the list is reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(pos: Int, view: View?, parent: ViewGroup): View {

        // A new row is inflated on every call and the recycled view parameter is ignored, so no
        // styling can leak between labels.
        val viewRow = LayoutInflater.from(context)
            .inflate(R.layout.attendence_spinner_item, parent, false)

        val textView = viewRow.findViewById<TextView>(android.R.id.text1)
        // The match is exact and case-sensitive. For example, "Present With Cam Off" matches no
        // branch and gets the grey default, and so would "present".
        when (attendanceTypes[pos]) {
            "Present" -> {
                textView.setBackgroundResource(R.drawable.green_stroke_rounded_rect_present)
                textView.setTextColor(viewRow.resources.getColor(R.color.green_present))
            }
            "Absent" -> {
                textView.setBackgroundResource(R.drawable.red_stroke_rounded_rect_absent)
                textView.setTextColor(viewRow.resources.getColor(R.color.red_absent))
            }
            "Late" -> {
                textView.setBackgroundResource(R.drawable.yellow_stroke_rounded_rect_late)
                textView.setTextColor(viewRow.resources.getColor(R.color.yellow_late))
            }
            else -> {
                textView.setBackgroundResource(R.drawable.grey_stroke_rounded_rect_default)
                textView.setTextColor(viewRow.resources.getColor(R.color.grey_default))
            }
        }


        // The label text is set after the styling, so the row shows the same string that was
        // matched.
        textView.setText(attendanceTypes[pos])
        return viewRow
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val viewRow = LayoutInflater.from(context)
            .inflate(R.layout.attendence_spinner_dropdown_item, null)


        val textView = viewRow.findViewById<TextView>(android.R.id.text1)

        // This is the check icon that marks the selected entry below.
        val imgC = viewRow.findViewById<ImageView>(R.id.imageViewCheck)


        // This is the same label-to-style mapping as getView, so the closed spinner and its open
        // list look alike. A change to one mapping must be repeated in the other.
        when (attendanceTypes[position]) {
            "Present" -> {
                textView.setBackgroundResource(R.drawable.green_stroke_rounded_rect_present)
                textView.setTextColor(viewRow.resources.getColor(R.color.green_present))
            }
            "Absent" -> {
                textView.setBackgroundResource(R.drawable.red_stroke_rounded_rect_absent)
                textView.setTextColor(viewRow.resources.getColor(R.color.red_absent))
            }
            "Late" -> {
                textView.setBackgroundResource(R.drawable.yellow_stroke_rounded_rect_late)
                textView.setTextColor(viewRow.resources.getColor(R.color.yellow_late))
            }
            else -> {
                textView.setBackgroundResource(R.drawable.grey_stroke_rounded_rect_default)
                textView.setTextColor(viewRow.resources.getColor(R.color.grey_default))
            }
        }


        textView.setText(attendanceTypes[position])
        // Mark the currently selected entry with the check icon
        if (position == spinner.selectedItemPosition) {
            imgC.visibility = View.VISIBLE;
        } else {
            imgC.visibility = View.GONE;
        }
        return viewRow
    }
}
