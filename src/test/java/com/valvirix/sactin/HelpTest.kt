/*
 * Checks the help screen: a grid of help topics inside a navigation host, and a tutorial list
 * loaded from the portal. current returns the fragment the NavHostFragment is showing, which is
 * how the tests notice a navigation. The first test filters the topics and taps three of them. The
 * other tests reach the tutorial list by navigating with the action id, then check its rows, its
 * video id parsing, and what it shows when the portal refuses the token or is down.
 */
package com.valvirix.sactin

import android.content.Intent
import android.view.View
import androidx.navigation.fragment.findNavController
import android.widget.TextView
import com.valvirix.sactin.help.HelpActivity
import com.valvirix.sactin.help.HelpListFragment
import com.valvirix.sactin.help.HelpListingFragment
import com.valvirix.sactin.help.TutorialsAdapter
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HelpTest {
    @get:Rule val portal = PortalRule()

    private fun openHelp(): HelpActivity {
        signInStudent()
        return Robolectric.buildActivity(HelpActivity::class.java).setup().get()
    }

    /**
     * The NavHostFragment keeps the shown destination as the first fragment of its child manager.
     */
    private fun HelpActivity.current() =
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments[0]

    @Test
    fun helpTopicsFilterAndOpen() {
        val activity = openHelp()
        val listing = activity.current() as HelpListingFragment
        val grid = listing.recyclerView
        assertEquals(16, grid.adapter!!.itemCount)
        // A query with leading spaces and upper case is expected to leave exactly one topic, so
        // the filter is expected to trim the query and ignore case. setQuery without submit still
        // reaches the query text listener.
        listing.searchView.setQuery("  NOTE", false)
        waitUntil { grid.adapter!!.itemCount == 1 }
        listing.searchView.setQuery("", false)
        waitUntil { grid.adapter!!.itemCount == 16 }
        grid.measure(0, 0); grid.layout(0, 0, 1000, 4000)

        // Positions follow the grid's fixed order: position 2 opens a video link, position 0 an
        // app that Robolectric's package manager does not have, and position 1 the tutorial list.
        grid.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val video = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, video.action)
        assertEquals("https://youtu.be/cCSWApV5WHE", video.dataString)

        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("WhatsApp is not installed in your phone.", ShadowToast.getTextOfLatestToast())

        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitUntil { activity.current() is HelpListFragment }
    }

    private fun openTutorials(): HelpListFragment {
        val activity = openHelp()
        (activity.current() as HelpListingFragment).findNavController()
            .navigate(R.id.action_helpListingFragment_to_helpListFragment)
        waitUntil { activity.current() is HelpListFragment }
        return activity.current() as HelpListFragment
    }

    @Test
    fun tutorialsComeFromThePortal() {
        val list = openTutorials()
        // The list fetches when it opens, with its spinner on. Once the spinner stops, the reply
        // has been handled.
        waitUntil { !list.swipeRefreshLayout.isRefreshing }
        val rows = list.recyclerView
        // The portal's tutorials endpoint returns its tutorials table as data with success true,
        // and the default data is expected to hold three.
        assertEquals(3, rows.adapter!!.itemCount)
        rows.measure(0, 0); rows.layout(0, 0, 1000, 4000)
        val row = rows.findViewHolderForAdapterPosition(1) as TutorialsAdapter.ViewHolder
        assertEquals("Marking attendance", row.textViewTitle.text)
        assertEquals(View.GONE, list.textViewNoData.visibility)
        val adapter = rows.adapter as TutorialsAdapter
        // The id is expected to come from the path of a short link or from the v parameter of a
        // watch link, with later parameters dropped. Any other host is expected to give an empty
        // string.
        assertEquals("ScMzIvxBSi4", adapter.getVideoId("https://youtu.be/ScMzIvxBSi4"))
        assertEquals("dQw4w9WgXcQ", adapter.getVideoId("https://www.youtube.com/watch?v=dQw4w9WgXcQ&t=5"))
        assertEquals("", adapter.getVideoId("https://example.com/video"))
    }

    @Test
    fun tutorialsShowNoDataOnRefusalAndToastOnFailure() {
        val list = openTutorials()
        waitUntil { !list.swipeRefreshLayout.isRefreshing }
        // This keeps the same user id and role but uses a token that matches no portal user, so
        // the portal answers 401. The list is then expected to show its no-data view.
        signIn(11, 3, "expired")
        list.getTutorials()
        waitUntil { list.textViewNoData.visibility == View.VISIBLE }
        // With the server stopped the request cannot connect, which is expected to end the refresh
        // with the no-network toast.
        portal.server.stop()
        list.getTutorials()
        waitUntil { !list.swipeRefreshLayout.isRefreshing }
        assertEquals(list.getString(R.string.no_network_message), ShadowToast.getTextOfLatestToast())
    }
}
