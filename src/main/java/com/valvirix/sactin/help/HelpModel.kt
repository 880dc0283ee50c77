/*
 * A tutorial's title and video URL, with Gson names, Java-serializable.
 */
package com.valvirix.sactin.help

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class HelpModel(
    @SerializedName("title") val title: String,
    @SerializedName("url") val url: String
) : Serializable
