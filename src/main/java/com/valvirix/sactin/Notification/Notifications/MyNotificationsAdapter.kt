/*
 * Feeds a RecyclerView with notification rows plus an optional trailing loading row. Rows come
 * from an internal list that only grows through addData and empties through clearData. The
 * hasLoading flag adds one extra position past the last item, which getItemViewType marks as type
 * 1 and onCreateViewHolder inflates from the loading layout. Type 2 rows are bound from the list,
 * styled by notification type and seen status, and report taps to the listener.
 */
package com.valvirix.sactin.Notification.Notifications

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

class MyNotificationsAdapter(val listener: OnListClickListener) :
    RecyclerView.Adapter<MyNotificationsAdapter.ViewHolder>() {
    /**
     * Backing list owned by the adapter; callers change it only through addData and clearData so
     * that each change is followed by a notify call.
     */
    private val mValues = ArrayList<MyNotificationModel>()
    /**
     * Callers set this to show or hide the loading row; the adapter sends no notify call when it
     * changes.
     */
    var hasLoading = false
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The view type comes from getItemViewType: 1 gets the loading layout, any other value
        // gets a notification row.
        val view: View = if (viewType == 1) {
            LayoutInflater.from(parent.context).inflate(R.layout.layout_loading, parent, false)
        } else {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_mynotification, parent, false)
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Loading rows have no item behind them, so they are left unbound.
        if (holder.itemViewType == 2) {
            val item = mValues[position]
            holder.textViewNotificationTitle!!.text = item.vchr_notification_title
            holder.textViewContent!!.text = item.text_notification_content
            // The click handler captures this row's item, so a recycled view reports the item it
            // was last bound to.
            holder.itemView.setOnClickListener { listener.onlistclicked(item) }

            // Each known type sets an icon and a rounded background colour; any other type value
            // sets neither.
            when (item.int_notification_type) {
                1 -> {
                    holder.imageViewNotification!!.setImageResource(R.drawable.ic_notification_bell)
                    holder.ll_image!!.setBackgroundResource(R.drawable.bg_rect_violet_rounded)
                }
                2 -> {
                    holder.imageViewNotification!!.setImageResource(R.drawable.ic_homework)
                    holder.ll_image!!.setBackgroundResource(R.drawable.bg_rect_blue_rounded)
                }
                3 -> {
                    holder.imageViewNotification!!.setImageResource(R.drawable.ic_assessment)
                    holder.ll_image!!.setBackgroundResource(R.drawable.bg_rect_orange_rounded)
                }
                4 -> {
                    holder.imageViewNotification!!.setImageResource(R.drawable.ic_chat)
                    holder.ll_image!!.setBackgroundResource(R.drawable.bg_rect_red_rounded)
                }
                5 -> {
                    holder.imageViewNotification!!.setImageResource(R.drawable.ic_exam_book)
                    holder.ll_image!!.setBackgroundResource(R.drawable.bg_rect_brown_rounded)
                }
                8 -> {
                    holder.imageViewNotification!!.setImageResource(R.drawable.ic_fees)
                    holder.ll_image!!.setBackgroundResource(R.drawable.bg_rect_green_rounded)
                }
                15 -> {
                    holder.imageViewNotification!!.setImageResource(R.drawable.ic_birthday_cake)
                    holder.ll_image!!.setBackgroundResource(R.drawable.bg_rect_green_rounded)
                }
                16 -> {
                    holder.imageViewNotification!!.setImageResource(R.drawable.ic_people_black_24dp)
                    holder.ll_image!!.setBackgroundResource(R.drawable.bg_rect_orange_rounded)
                }

            }
            // Only a seen status of 1 makes the row grey; a recycled row loses the grey otherwise.
            if (item.int_notification_seen_status == 1) {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.grey))
            } else {
                holder.itemView.background = null
            }
        }
    }

    override fun getItemCount(): Int {

        // With hasLoading set, 5 items give a count of 6, where position 5 is the loading row.
        return if (hasLoading) mValues.size + 1 else mValues.size
    }

    // 1 = loading row after the last item, 2 = notification row
    override fun getItemViewType(position: Int): Int {
        // Only the position just past the last item, and only while hasLoading is set, is the
        // loading row. With 5 items, position 5 gives 1 and positions 0 to 4 give 2.
        return if (mValues.size == position && hasLoading) {
            1
        } else {
            2
        }
    }

    /**
     * The view fields are nullable because the same holder also wraps the loading layout, where
     * these lookups may find nothing; binding reads them only for type 2 rows.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val ll_image : LinearLayout? = mView.findViewById(R.id.ll_image)
        val imageViewNotification: ImageView? = mView.findViewById(R.id.imageViewNotification)
        val textViewNotificationTitle: TextView? = mView.findViewById(R.id.textViewNotificationTitle)
        val textViewContent: TextView? = mView.findViewById(R.id.textViewContent)
        val context: Context = mView.context
    }

    fun addData(notificationItems: ArrayList<MyNotificationModel>) {
        // The old size is the position of the first appended item. For example, 5 existing items
        // plus 3 new ones insert 3 rows at 5.
        val previousSize = mValues.size
        mValues.addAll(notificationItems)
        // Inserting only the new range keeps the rows already on screen from being rebound.
        notifyItemRangeInserted(previousSize, notificationItems.size)
    }

    /**
     * Empties the list and redraws every row; hasLoading is left as it is, so a loading row can
     * remain at position 0.
     */
    fun clearData(){
        mValues.clear()
        notifyDataSetChanged()
    }

    /**
     * Implemented by the screen holding the list to receive the item behind a tapped row.
     */
    interface OnListClickListener {
        fun onlistclicked(item: MyNotificationModel)
    }
}
