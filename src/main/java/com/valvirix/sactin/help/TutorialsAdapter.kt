/*
 * Binds a list of tutorials to rows that each show a title and an embedded YouTube player, and
 * reports a tap on a row to an optional listener. On each bind the row gets its title, the player
 * is cued with the id that getVideoId parses from the URL, and the row's click handler is
 * replaced. With a null listener, taps do nothing.
 */
package com.valvirix.sactin.help

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

import java.util.regex.Pattern

class TutorialsAdapter(
    private var mValues: List<HelpModel>,
    private val mListener: OnListClickListener?
) : RecyclerView.Adapter<TutorialsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_tutorial_videos, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewTitle.text = item.title
        // The callback runs once, at once if the player is ready or else when it gets ready, so a
        // recycled holder cues the item it now shows and keeps no listener from earlier items.
        holder.youtube_player_view.getYouTubePlayerWhenReady(object: YouTubePlayerCallback {
            override fun onYouTubePlayer(youTubePlayer: YouTubePlayer) {
                // cueVideo loads the video at 0 seconds without starting playback, so rows don't
                // play on their own as they scroll in.
                getVideoId(item.url)?.let { youTubePlayer.cueVideo(it, 0F) }
            }
        })

        with(holder.itemView) {
            tag = item
            // Set again on every bind so that a recycled row reports the item it shows now, not
            // one from an earlier position.
            setOnClickListener {
                mListener?.onListClick(item)
            }
        }
    }

    // Extracts the video id from a YouTube URL, or returns an empty string
    fun getVideoId(videoUrl: String): String {
        // Group 1 is the text after a youtu.be/, watch?v=, v/, embed/ or user/.../ prefix, cut at
        // the first &, #, ? or newline; for example a watch link ending in v=abc123&t=5 gives
        // abc123. find() also matches a link inside longer text.
        val pattern = "http(?:s)?:\\/\\/(?:m.)?(?:www\\.)?youtu(?:\\.be\\/|be\\.com\\/(?:watch\\?(?:feature=youtu.be\\&)?v=|v\\/|embed\\/|user\\/(?:[\\w#]+\\/)+))([^&#?\\n]+)"
        val compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE)
        val matcher = compiledPattern.matcher(videoUrl)
        var videoId = ""
        if (matcher.find()) { videoId = matcher.group(1) }
        return videoId
    }

    override fun getItemCount(): Int {
        return mValues.size
    }


    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewTitle: TextView
        val youtube_player_view: YouTubePlayerView

        init {
            textViewTitle = mView.findViewById(com.valvirix.sactin.mbemskumarakom.R.id.textViewTitle)
            youtube_player_view = mView.findViewById(R.id.youtube_player_view)
        }
    }

    interface OnListClickListener {
        fun onListClick(item: HelpModel)
    }
}
