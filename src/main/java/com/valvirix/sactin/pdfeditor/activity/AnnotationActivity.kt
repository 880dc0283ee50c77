/*
 * Downloads the PDF into the cache and renders every page to a bitmap off the main thread, then
 * lists each bitmap in a PageView. Finger strokes are painted straight into those bitmaps, so
 * save() only has to write the bitmaps back as pages of a new PDF. The pages list is filled and
 * read only on the main thread, and it stays empty until loading ends.
 */
package com.valvirix.sactin.pdfeditor.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.pdf.PdfDocument
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.valvirix.sactin.R
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/** Shows the PDF at "pdf_url" page by page for freehand marking and returns the result as "edited_uri". */
class AnnotationActivity : AppCompatActivity() {
    // Pages are rendered at SCALE times their size in points so the marks and text stay sharp.
    private val SCALE = 2
    private val pages = ArrayList<Bitmap>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_annotation)
        val layoutPages = findViewById<LinearLayout>(R.id.layoutPages)
        findViewById<View>(R.id.buttonSave).setOnClickListener { save() }
        val url = intent.getStringExtra("pdf_url")!!
        Thread {
            try {
                val file = File(cacheDir, "annotation_source.pdf")
                OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP " + response.code())
                    FileOutputStream(file).use { response.body()!!.byteStream().copyTo(it) }
                }
                val rendered = ArrayList<Bitmap>()
                val renderer = PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))
                for (i in 0 until renderer.pageCount) {
                    // PdfRenderer allows only one page to be open at a time, so each page is
                    // closed before the next one is opened.
                    val page = renderer.openPage(i)
                    // For example, an A4 page of 595 by 842 points becomes a 1190 by 1684 bitmap
                    // at SCALE 2.
                    val bitmap = Bitmap.createBitmap(page.width * SCALE, page.height * SCALE,
                        Bitmap.Config.ARGB_8888)
                    // render draws only the page content and leaves the background as it is, so
                    // the bitmap is filled white first.
                    bitmap.eraseColor(Color.WHITE)
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    page.close()
                    rendered.add(bitmap)
                }
                renderer.close()
                // Views may only be touched on the main thread, so the finished bitmaps are handed
                // over here in one step.
                runOnUiThread {
                    pages.addAll(rendered)
                    for (bitmap in rendered) {
                        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT)
                        params.bottomMargin = 16
                        layoutPages.addView(PageView(bitmap), params)
                    }
                }
            } catch (e: Exception) {
                runOnUiThread {
                    Toast.makeText(applicationContext, "Could not open the PDF", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        }.start()
    }

    private fun save() {
        if (pages.isEmpty()) return
        val document = PdfDocument()
        // Dividing by SCALE restores the source size in points, so 1190 by 1684 goes back to 595
        // by 842, and the bitmap is drawn shrunk into that rectangle.
        pages.forEachIndexed { i, bitmap ->
            val width = bitmap.width / SCALE
            val height = bitmap.height / SCALE
            val page = document.startPage(PdfDocument.PageInfo.Builder(width, height, i + 1).create())
            page.canvas.drawBitmap(bitmap, null, Rect(0, 0, width, height), null)
            document.finishPage(page)
        }
        val file = File(getExternalFilesDir("Annotated"), "annotated_" + System.currentTimeMillis() + ".pdf")
        FileOutputStream(file).use { document.writeTo(it) }
        document.close()
        setResult(RESULT_OK, Intent().putExtra("edited_uri", Uri.fromFile(file).toString()))
        finish()
    }

    /** One page, fitted to the width; strokes are kept in bitmap coordinates. */
    inner class PageView(private val bitmap: Bitmap) : View(this@AnnotationActivity) {
        /**
         * The stroke width is in bitmap pixels, so 8 pixels here comes out as 4 points on the
         * saved page.
         */
        private val paint = Paint().apply {
            color = Color.RED
            style = Paint.Style.STROKE
            strokeWidth = 4f * SCALE
            isAntiAlias = true
        }
        /**
         * Holds the stroke in progress, which is drawn over the page until the finger lifts; it is
         * null between strokes.
         */
        private var path: Path? = null

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val width = MeasureSpec.getSize(widthMeasureSpec)
            // The height keeps the bitmap's aspect ratio in integer math: a view 1080 wide showing
            // a 1190 by 1684 bitmap is 1528 tall.
            setMeasuredDimension(width, width * bitmap.height / bitmap.width)
        }

        override fun onDraw(canvas: Canvas) {
            val scale = width.toFloat() / bitmap.width
            canvas.scale(scale, scale)
            canvas.drawBitmap(bitmap, 0f, 0f, null)
            path?.let { canvas.drawPath(it, paint) }
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            // The inverse of the draw scale turns a touch into bitmap coordinates; at a width of
            // 1080, x 540 becomes 595.
            val scale = bitmap.width.toFloat() / width
            val x = event.x * scale
            val y = event.y * scale
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Keep the ScrollView from taking the stroke as a scroll.
                    parent?.requestDisallowInterceptTouchEvent(true)
                    path = Path().apply { moveTo(x, y) }
                }
                MotionEvent.ACTION_MOVE -> path?.lineTo(x, y)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // A finished stroke is burned into the bitmap, which is what save() later
                    // writes out.
                    path?.let { Canvas(bitmap).drawPath(it, paint) }
                    path = null
                }
            }
            invalidate()
            // Returning true claims the gesture, so the MOVE and UP events keep coming to this
            // view.
            return true
        }
    }
}
