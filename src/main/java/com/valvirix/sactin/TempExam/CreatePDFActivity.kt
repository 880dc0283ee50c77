/*
 * Starts the camera at once and asks it to write the full photo to a URI from SMSUtils. When the
 * camera returns, the file is decoded, drawn onto a single PDF page and saved, and the saved
 * file's URI goes back to the caller. If the photo can't be read or decoded, the activity ends
 * with RESULT_CANCELED.
 */
package com.valvirix.sactin.TempExam

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import com.valvirix.sactin.Common.SMSUtils
import java.io.File
import java.io.FileOutputStream

/** Takes one photo with the camera and returns it as a one-page PDF under "pdf_uri". */
class CreatePDFActivity : AppCompatActivity() {
    private lateinit var photoUri: Uri

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        photoUri = SMSUtils.getUri(this, "Scans")
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // With EXTRA_OUTPUT the camera writes the full image to photoUri instead of returning a
        // thumbnail, so onActivityResult reads the photo from that file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
        startActivityForResult(intent, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val bitmap = if (resultCode == RESULT_OK)
            contentResolver.openInputStream(photoUri)?.use { BitmapFactory.decodeStream(it) } else null
        if (bitmap == null) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        val document = PdfDocument()
        // The page has as many points as the photo has pixels, so a 4000 by 3000 photo becomes a
        // 4000 by 3000 page drawn at 1:1.
        val page = document.startPage(PdfDocument.PageInfo.Builder(bitmap.width, bitmap.height, 1).create())
        page.canvas.drawBitmap(bitmap, 0f, 0f, null)
        document.finishPage(page)
        val pdf = File(getExternalFilesDir("Scans"), "scan_" + System.currentTimeMillis() + ".pdf")
        FileOutputStream(pdf).use { document.writeTo(it) }
        document.close()
        setResult(RESULT_OK, Intent().putExtra("pdf_uri", Uri.fromFile(pdf).toString()))
        finish()
    }
}
