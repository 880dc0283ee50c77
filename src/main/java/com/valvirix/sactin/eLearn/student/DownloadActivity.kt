/*
 * Downloads the file at the "url" extra into the public Downloads folder, naming it after the
 * "filename" extra, and shows progress as it goes. When it ends it shows a toast with the outcome
 * and closes. The network copy runs on a plain thread, and every change to a view is posted back
 * with runOnUiThread. Both extras must be present, or the !! throws in onCreate.
 */
package com.valvirix.sactin.eLearn.student

import android.os.Bundle
import android.os.Environment
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.valvirix.sactin.R
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class DownloadActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download)
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val file = File(dir, intent.getStringExtra("filename")!!)
        val url = intent.getStringExtra("url")!!
        findViewById<TextView>(R.id.textViewStatus).text = "Downloading " + file.name
        Thread {
            val message = try {
                dir.mkdirs()
                // A non-2xx reply is thrown as an IOException, so it ends in the same failure
                // message as a network error; use closes the response either way.
                OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP " + response.code())
                    val body = response.body()!!
                    val total = body.contentLength()
                    body.byteStream().use { input ->
                        FileOutputStream(file).use { output ->
                            val buffer = ByteArray(8192)
                            var read = 0L
                            var percent = 0
                            while (true) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                output.write(buffer, 0, n)
                                read += n
                                // contentLength is -1 when the server sends no length, and
                                // progress then stays at 0. For example, 8192 of 200000 bytes
                                // gives 4. read is a Long because read * 100 would overflow an Int
                                // for files over about 21 MB.
                                val p = if (total > 0) (read * 100 / total).toInt() else 0
                                // Posting only when the whole percent changes caps the UI thread
                                // at about a hundred progress updates.
                                if (p != percent) {
                                    percent = p
                                    runOnUiThread { progressBar.progress = p }
                                }
                            }
                        }
                    }
                }
                "Downloaded to " + file.path
            } catch (e: Exception) {
                // Removes any partly written file, so a failed download leaves nothing in
                // Downloads.
                file.delete()
                "Download failed"
            }
            runOnUiThread {
                Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
                finish()
            }
        }.start()
    }
}
