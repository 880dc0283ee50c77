/*
 * Uploads one file by PUT to BUCKET_URL plus the upload path, on a background thread, and reports
 * the result to the listener. The Cancel button and the thread both end through end(), which keeps
 * the first outcome and drops the later one. call and done are shared between the threads.
 */
package com.valvirix.sactin.Homework

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class UploadToS3DialogFragment(val listener: OnDialogClickListener) : DialogFragment() {
    interface OnDialogClickListener {
        fun onUploadComplete(uploaded_path: String)
        fun onUploadError()
        fun onUploadCancelled()
    }

    /**
     * Both are written on the main thread and the upload thread, so Volatile makes each write
     * visible to the other thread.
     */
    @Volatile private var call: Call? = null
    @Volatile private var done = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Back and outside taps do nothing; only Cancel or the upload's result closes the dialog.
        isCancelable = false
        val view = inflater.inflate(R.layout.dialog_upload_to_s3, container, false)
        view.findViewById<View>(R.id.buttonCancel).setOnClickListener {
            end { call?.cancel(); listener.onUploadCancelled() }
        }
        // The arguments must hold "file_uri" and "upload_path"; otherwise requireArguments or
        // Uri.parse throws.
        val uri = Uri.parse(requireArguments().getString("file_uri"))
        // An upload path of hw/1.jpg gives BUCKET_URL plus hw/1.jpg, and this same string is
        // passed to onUploadComplete.
        val url = APIClient.BUCKET_URL + requireArguments().getString("upload_path")
        val resolver = requireContext().contentResolver
        // When no MIME type is known, the body is sent as application/octet-stream.
        val type = MediaType.parse(SMSUtils.getMimeType(requireContext(), uri) ?: "application/octet-stream")
        val main = Handler(Looper.getMainLooper())
        Thread {
            val ok = try {
                // The whole file is read into memory before the request is built.
                val bytes = resolver.openInputStream(uri)!!.use { it.readBytes() }
                val request = Request.Builder().url(url).put(RequestBody.create(type, bytes)).build()
                val c = OkHttpClient().newCall(request)
                call = c
                // Cancel pressed while the file was being read.
                if (done) return@Thread
                // Any 2xx status counts as success; the response is closed after the check.
                c.execute().use { it.isSuccessful }
            } catch (e: Exception) {
                // A read failure, a network error or a cancelled call all end here as false; after
                // a cancel, end ignores the result.
                false
            }
            // The result is posted to the main thread so that end and the listener run there.
            main.post {
                end { if (ok) listener.onUploadComplete(url) else listener.onUploadError() }
            }
        }.start()
        return view
    }

    // Only the first outcome (result or cancel) is delivered; always on the main thread.
    private fun end(callback: () -> Unit) {
        if (done) return
        done = true
        dismissAllowingStateLoss()
        callback()
    }
}
