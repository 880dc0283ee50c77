/*
 * Shows a searchable two-column grid of fixed help entries, each an icon and a label, and acts on
 * a tap by the entry's id: most ids open a video link in whatever app handles it, id 1 moves to
 * another screen through the navigation graph, and id 0 opens a WhatsApp chat once that app is
 * found installed. onCreateView inflates the views, builds the list and the tap listener and hands
 * both to the adapter. onActivityCreated, which runs later, feeds each change of search text into
 * that adapter's filter.
 */
package com.valvirix.sactin.help

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

class HelpListingFragment : Fragment() {
    lateinit var recyclerView: RecyclerView
    var childrenList = arrayListOf<HelpListingModel>()
    /**
     * Null until onCreateView builds it, and it stays null if the fragment has no context then;
     * the search listener reaches it through a safe call, so a null adapter just ignores queries.
     */
    var mAdapter: HelpListingAdapter? = null
    lateinit var imageViewBack: ImageView
    lateinit var searchView: SearchView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself, and adding an already attached view fails.
        val rootView = inflater.inflate(R.layout.fragment_help_listing, container, false)
        imageViewBack = rootView.findViewById(com.valvirix.sactin.mbemskumarakom.R.id.imageViewBack)
        recyclerView = rootView.findViewById(com.valvirix.sactin.mbemskumarakom.R.id.recyclerView)
        searchView = rootView.findViewById(R.id.searchView)
        // The back icon behaves like the system back key, so it pops this fragment or leaves the
        // activity just as that key would.
        imageViewBack.setOnClickListener {
            activity?.onBackPressed()
        }

        // Ids run from 0 to 15 in display order, and they are what the tap listener switches on; a
        // new entry needs a matching branch below, because the when has no else and an unmatched
        // id does nothing.
        val list = arrayListOf<HelpListingModel>()
        list.add(HelpListingModel(0, R.drawable.ic_icons8_whatsapp, "Whatsapp chat"))
        list.add(HelpListingModel(1, R.drawable.ic_video, "How to videos"))
        list.add(HelpListingModel(2, R.drawable.ic_quiz, "Daily schedule"))
        list.add(HelpListingModel(3, R.drawable.ic_ediary2, "Ediary"))
        list.add(HelpListingModel(4, R.drawable.ic_assessment2, "Assessment"))
        list.add(HelpListingModel(5, R.drawable.ic_homework2, "Homework"))
        list.add(HelpListingModel(6, R.drawable.ic_exam2, "Online Exam"))
        list.add(HelpListingModel(7, R.drawable.ic_quiz, "Quiz"))
        list.add(HelpListingModel(8, R.drawable.ic_notes2, "Notes"))
        list.add(HelpListingModel(9, R.drawable.ic_notification_bell, "Notice Board"))
        list.add(HelpListingModel(10, R.drawable.ic_feedback, "Feedback"))
        list.add(HelpListingModel(11, R.drawable.ic_fees2, "Fees"))
        list.add(HelpListingModel(12, R.drawable.ic_gallery2, "Gallery"))
        list.add(HelpListingModel(13, R.drawable.ic_chat, "Chat"))
        list.add(HelpListingModel(14, R.drawable.ic_attendance, "Attendance"))
        list.add(HelpListingModel(15, R.drawable.ic_admission_type, "Online Admission"))

        val listener = object : HelpListingAdapter.OnListClickListener {
            override fun onlistclicked(item: HelpListingModel) {
                // Dispatch goes by id, not by position, so an entry keeps its action even if the
                // adapter shows it at another place in the grid.
                when (item.id) {
                    15 -> {
                        // Ids 2 to 15 each open one fixed video link with ACTION_VIEW, which lets
                        // the system pick the app that handles it.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/XMmjrCSwAnI"))
                        startActivity(intent)
                    }
                    14 -> {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/kqDkjcXbT2o"))
                        startActivity(intent)
                    }
                    13 -> {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/jnrh2cghyEQ"))
                        startActivity(intent)
                    }
                    12 -> {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/5iJ0P363Ask"))
                        startActivity(intent)
                    }
                    11 -> {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/PH4qEfmsTLI"))
                        startActivity(intent)
                    }
                    10 -> {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/fJiduqry41Y"))
                        startActivity(intent)
                    }
                    9 -> {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/0L8ks6bmA60"))
                        startActivity(intent)
                    }
                    8 -> {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/pRd1qjQ69dU"))
                        startActivity(intent)
                    }
                    7 -> {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/PHJfKUf9P7Q"))
                        startActivity(intent)
                    }
                    6 -> {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/5D1I7K0c9Uc"))
                        startActivity(intent)
                    }
                    5 -> {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/hX02T3axTyg"))
                        startActivity(intent)
                    }
                    4 -> {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/yak8g3du2Aw"))
                        startActivity(intent)
                    }
                    3 -> {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/0JUiyBSHVVs"))
                        startActivity(intent)
                    }
                    2 -> {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/cCSWApV5WHE"))
                        startActivity(intent)
                    }
                    1 -> {
                        // The action must be defined on the current navigation destination, or
                        // navigate throws instead of moving to the next screen.
                        findNavController().navigate(R.id.action_helpListingFragment_to_helpListFragment)
                    }
                    0 -> {
                        val phone = "910000000000"
                        val url = "https://api.whatsapp.com/send?phone=$phone"

                        // The package lookup only gates the intent: when it throws, the toast is
                        // shown in place of the chat and the link is never opened.
                        try {
                            // Throws NameNotFoundException when WhatsApp is not installed
                            activity?.packageManager?.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
                            val i = Intent(Intent.ACTION_VIEW)
                            i.data = Uri.parse(url)
                            startActivity(i)
                        } catch (e: PackageManager.NameNotFoundException) {
                            Toast.makeText(context, "WhatsApp is not installed in your phone.", Toast.LENGTH_SHORT).show()
                            e.printStackTrace()
                        }
                    }
                }
            }
        }

        // Two columns, so the 16 entries fill 8 rows before any filtering.
        recyclerView.layoutManager = GridLayoutManager(activity, 2)
        // context?.let leaves mAdapter null when the fragment has no context, and the grid then
        // shows nothing.
        mAdapter = context?.let { HelpListingAdapter(it, list, listener) }
        recyclerView.adapter = mAdapter
        return rootView
    }

    /**
     * This runs after onCreateView, so the lateinit searchView is already assigned here; touching
     * it earlier would throw UninitializedPropertyAccessException.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Returning false leaves a submit to SearchView's default handling, because
                // filtering has already happened as the text changed.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Every keystroke, including clearing the field to empty or null text, goes
                // straight to the adapter's filter, which decides what matches.
                mAdapter?.filter?.filter(newText)
                return false
            }
        })
    }
}
