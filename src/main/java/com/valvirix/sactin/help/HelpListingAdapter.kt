/*
 * Shows HelpListingModel items as rows of one image and one text, and filters them by a search
 * string. tempValues holds the full list, while mValues is a separate copy that the rows actually
 * display. The filter builds a new list from tempValues, and publishResults replaces the contents
 * of mValues with it before redrawing. A row click passes the item bound to that row to the
 * listener.
 */
package com.valvirix.sactin.help

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.R

class HelpListingAdapter (context: Context, tempValues: ArrayList<HelpListingModel>, listener: OnListClickListener) : RecyclerView.Adapter<HelpListingAdapter.ViewHolder>(),
    Filterable {

    var context: Context=context;
    var tempValues: ArrayList<HelpListingModel> = tempValues
    val listener = listener
    /**
     * A copy, so clearing mValues in publishResults leaves the full list intact in tempValues.
     */
    var mValues: ArrayList<HelpListingModel> = ArrayList(tempValues)

    interface OnListClickListener {
        fun onlistclicked(item: HelpListingModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.list_item_help_listing,
                parent, false
            )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewHelp.text = item.data
        // image is used as a drawable resource id and must not be null.
        holder.imageViewHelp.setImageResource(item.image!!)

        holder.itemView.setOnClickListener {
            listener.onlistclicked(item)
        }

    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val imageViewHelp: ImageView = mView.findViewById(R.id.imageViewHelp)
        val textViewHelp: TextView = mView.findViewById(R.id.textViewHelp)
    }


    override fun getFilter(): Filter {
        return searchFilter
    }

    private val searchFilter = object : Filter() {

        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val filteredNewsList = ArrayList<HelpListingModel>()
            // A null or empty query restores every item.
            if (constraint == null || constraint.isEmpty()) {
                filteredNewsList.addAll(tempValues)
            } else {
                // For example, " Wi " becomes "wi" and matches an item whose data is "WiFi setup";
                // trim drops leading and trailing spaces and control characters.
                val filterPattern = constraint.toString().toLowerCase().trim { it <= ' ' }
                for (item in tempValues) {
                    if (item.data.toLowerCase().contains(filterPattern)) {
                        filteredNewsList.add(item)
                    }
                }
            }

            val results = FilterResults()
            results.values = filteredNewsList
            return results
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            mValues.clear()
            // performFiltering always stores an ArrayList in values, so this cast holds.
            mValues.addAll(results.values as ArrayList<HelpListingModel>)
            notifyDataSetChanged()
        }

    }
}
