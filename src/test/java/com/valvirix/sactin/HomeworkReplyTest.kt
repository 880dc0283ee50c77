/*
 * Drives the teacher's reply screen for a homework answer against the portal and its file bucket.
 * open builds the screen from the first homework_answers row of the portal's live data, so a later
 * open shows whatever the last reply saved. send types a reply and confirms it. choose opens the
 * attachment sheet and taps one row, and the tests then hand results back through receiveResult.
 * Each reply is checked on both ends: in the screen's views, and in the row the portal stored. Any
 * bucket link is fetched back so its bytes can be compared with the file that was picked.
 */
package com.valvirix.sactin

import android.Manifest
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Homework.Teacher.HomeWorkAnswerModel
import com.valvirix.sactin.Homework.Teacher.HomeWorkTeacherReplyActivity
import com.valvirix.sactin.TempExam.CreatePDFActivity
import com.valvirix.sactin.eLearn.student.DownloadActivity
import com.valvirix.sactin.pdfeditor.activity.AnnotationActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class HomeworkReplyTest {
    @get:Rule val portal = PortalRule()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The answer file sits under the portal's bucket path, which stores a request body on PUT and
     * serves stored bytes on GET.
     */
    private val answerUrl = APIClient.BASE_URL + "bucket/answers/hw21.pdf"
    /**
     * Uploaded reply files are expected to land under this prefix. The rest of the name is not
     * fixed, so the tests compare only its start and extension.
     */
    private val replyPrefix = APIClient.BUCKET_URL + "mbemskumarakom/homework/answer_replies/HW_1_"

    /**
     * Returns the object inside the portal data, not a copy, so it shows every change the reply
     * endpoint makes to this row.
     */
    private fun answer() = portal.server.data.getAsJsonArray("homework_answers")[0].asJsonObject

    private fun open(): HomeWorkTeacherReplyActivity {
        // The portal answers reply posts with 403 unless the signed-in user has role 2, which
        // signInTeacher saves.
        signInTeacher()
        val model = Gson().fromJson(answer(), HomeWorkAnswerModel::class.java)
        val intent = Intent(app, HomeWorkTeacherReplyActivity::class.java).putExtra("homework", model)
        return Robolectric.buildActivity(HomeWorkTeacherReplyActivity::class.java, intent).setup().get()
    }

    private fun send(a: HomeWorkTeacherReplyActivity, text: String) {
        a.editTextReply.setText(text)
        a.fabSend.performClick()
        // The reply is only posted after OK in the confirmation dialog; the cancel path in the
        // first test sends nothing.
        a.mAlertDialog!!.findViewById<View>(R.id.textViewOk)!!.performClick()
    }

    // Taps the attachment button and a row of the sheet; returns what the activity started.
    private fun choose(a: HomeWorkTeacherReplyActivity, row: Int): org.robolectric.shadows.ShadowActivity.IntentForResult {
        a.imageViewAttachment.performClick()
        // The sheet's view exists only after the main looper has run the pending fragment
        // transaction.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = a.supportFragmentManager.findFragmentByTag("dialog")!!.requireView() as ViewGroup
        // Four rows are expected: document, scan, camera and gallery.
        assertEquals(4, sheet.childCount)
        sheet.findViewById<View>(row).performClick()
        return shadowOf(a).nextStartedActivityForResult
    }

    /**
     * Only the tests that use the sheet's rows call this.
     */
    private fun grant() = shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Files go to the app cache so their bytes can later be compared with what the bucket serves.
     */
    private fun file(name: String, text: String) = File(app.cacheDir, name).apply { writeText(text) }

    @Test
    fun replyWithoutAttachmentIsSavedAndShown() {
        val a = open()
        assertEquals("Anu Joseph", a.textViewStudentName.text.toString())
        assertEquals("Answers attached.", a.textViewAnswer.text.toString())
        // The stored creation time is expected to show as day, short month and year with a 12-hour
        // time.
        assertEquals("10 Feb 2026, 06:30 PM", a.textViewCreatedAt.text.toString())
        assertEquals(View.VISIBLE, a.layout_answer_attachment.visibility)
        // The default row has no reply yet, so the reply card is expected to be hidden.
        assertEquals(View.GONE, a.cardViewReply.visibility)
        a.fabSend.performClick()
        a.mAlertDialog!!.findViewById<View>(R.id.textViewCancel)!!.performClick()
        assertFalse(a.mAlertDialog!!.isShowing)

        // Surrounding spaces are expected to be trimmed before sending.
        send(a, "  Well done ")
        waitUntil { a.cardViewReply.visibility == View.VISIBLE }
        assertEquals("Well done", a.textViewReply.text.toString())
        assertEquals("", a.editTextReply.text.toString())
        assertEquals(View.GONE, a.layoutReplyAttachment.visibility)
        assertEquals("Reply saved", ShadowToast.getTextOfLatestToast())
        // A text-only reply is expected to go out as type 1 with an empty bucket link. The portal
        // stores content, type and link exactly as received.
        assertEquals("Well done", answer()["homework_answer_reply"].asString)
        assertEquals(1, answer()["homework_answer_reply_type"].asInt)
        assertEquals("", answer()["homework_answer_reply_bucket_link"].asString)

        // A second screen built from the updated row is expected to show the saved reply at once.
        val b = open()
        assertEquals(View.VISIBLE, b.cardViewReply.visibility)
        assertEquals("Well done", b.textViewReply.text.toString())
    }

    @Test
    fun pickedDocumentReachesBucketAndReplyKeepsItsLink() {
        grant()
        val a = open()
        val picker = choose(a, R.id.textViewDocument)
        // The document row is expected to start a chooser with request code 111 that wraps a
        // GET_CONTENT intent.
        assertEquals(111, picker.requestCode)
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        val doc = file("marks.pdf", "marked answer sheet")
        // Returns a file URI as the picker's result, which is expected to show the pending
        // attachment view.
        shadowOf(a).receiveResult(picker.intent, RESULT_OK, Intent().setData(Uri.fromFile(doc)))
        assertEquals(View.VISIBLE, a.layout_reply_attachment.visibility)

        send(a, "See the marks")
        waitUntil { a.textViewReply.text.toString() == "See the marks" }
        val link = answer()["homework_answer_reply_bucket_link"].asString
        assertTrue(link, link.startsWith(replyPrefix) && link.endsWith(".pdf"))
        // Reading the link back from the bucket shows that the upload stored the picked file's
        // exact bytes.
        assertArrayEquals(doc.readBytes(), URL(link).readBytes())
        // layoutReplyAttachment shows the saved reply's file. layout_reply_attachment shows the
        // file waiting to be sent and is expected to clear after a successful send.
        assertEquals(View.VISIBLE, a.layoutReplyAttachment.visibility)
        assertEquals(View.GONE, a.layout_reply_attachment.visibility)
        // A freshly opened screen also shows the attachment, since the portal row now holds the
        // link.
        assertEquals(View.VISIBLE, open().layoutReplyAttachment.visibility)

        // A file picked after a saved link is uploaded in its place.
        val next = file("marks2.pdf", "second sheet")
        shadowOf(a).receiveResult(choose(a, R.id.textViewDocument).intent, RESULT_OK, Intent().setData(Uri.fromFile(next)))
        send(a, "Corrected")
        waitUntil { a.textViewReply.text.toString() == "Corrected" }
        assertArrayEquals(next.readBytes(), URL(answer()["homework_answer_reply_bucket_link"].asString).readBytes())
    }

    @Test
    fun attachmentBranches() {
        grant()
        val a = open()
        // The annotated answer comes back as the pending attachment; a missing file fails its upload.
        assertEquals(View.VISIBLE, a.fabEdit.visibility)
        a.fabEdit.performClick()
        val edit = shadowOf(a).nextStartedActivityForResult
        assertEquals(AnnotationActivity::class.java.name, edit.intent.component!!.className)
        // Editing is expected to start the annotation screen with request code 123 and the
        // answer's URL as pdf_url.
        assertEquals(123, edit.requestCode)
        assertEquals(answerUrl, edit.intent.getStringExtra("pdf_url"))
        // This file is never written, so the upload of the edited result has nothing to read.
        val gone = Uri.fromFile(File(app.cacheDir, "gone.pdf")).toString()
        shadowOf(a).receiveResult(edit.intent, RESULT_OK, Intent().putExtra("edited_uri", gone))
        assertEquals(View.VISIBLE, a.layout_reply_attachment.visibility)
        send(a, "Draft")
        // The upload runs under the fragment tagged UploadtoS3, so its removal marks the end of
        // the failed attempt.
        waitUntil { a.supportFragmentManager.findFragmentByTag("UploadtoS3") == null }
        val upload = ShadowDialog.getLatestDialog()
        // The latest dialog, the one with a cancel button, is expected to be closed after the
        // failure.
        assertTrue(upload.findViewById<View>(R.id.buttonCancel) != null && !upload.isShowing)
        // After the failure nothing is lost or sent: the typed text and pending file stay, and the
        // portal row still has no reply field.
        assertEquals("Draft", a.editTextReply.text.toString())
        assertEquals(View.VISIBLE, a.layout_reply_attachment.visibility)
        assertFalse(answer().has("homework_answer_reply"))

        // A scan replaces it, a cancelled picker keeps the scan, and the scan is uploaded.
        val scan = choose(a, R.id.textViewScan)
        assertEquals(CreatePDFActivity::class.java.name, scan.intent.component!!.className)
        val pdf = file("scan.pdf", "scanned page")
        // The scan screen hands its PDF back as a URI string under pdf_uri.
        shadowOf(a).receiveResult(scan.intent, RESULT_OK, Intent().putExtra("pdf_uri", Uri.fromFile(pdf).toString()))
        shadowOf(a).receiveResult(choose(a, R.id.textViewDocument).intent, RESULT_CANCELED, null)
        assertEquals(View.VISIBLE, a.layout_reply_attachment.visibility)
        send(a, "Again")
        waitUntil { a.textViewReply.text.toString() == "Again" }
        val link = answer()["homework_answer_reply_bucket_link"].asString
        assertTrue(link, link.startsWith(replyPrefix))
        assertArrayEquals(pdf.readBytes(), URL(link).readBytes())

        // A photo that the camera writes into the offered provider file is uploaded with the reply.
        val camera = choose(a, R.id.textViewCamera)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The camera is expected to get a FileProvider URI under the app's provider authority to
        // write the photo into.
        val photo = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.valvirix.sactin.mbemskumarakom.provider", photo.authority)
        val jpeg = "camera photo bytes".toByteArray()
        // Writes into that URI as a camera would, which is why the result below carries no data
        // Intent.
        app.contentResolver.openOutputStream(photo)!!.use { it.write(jpeg) }
        shadowOf(a).receiveResult(camera.intent, RESULT_OK, null)
        send(a, "Photo")
        waitUntil { a.textViewReply.text.toString() == "Photo" }
        val photoLink = answer()["homework_answer_reply_bucket_link"].asString
        // A camera photo is expected to be uploaded with a .jpg ending.
        assertTrue(photoLink, photoLink.startsWith(replyPrefix) && photoLink.endsWith(".jpg"))
        assertArrayEquals(jpeg, URL(photoLink).readBytes())

        // A second pick, from the gallery, is dropped by close: the next reply carries no link.
        val gallery = choose(a, R.id.textViewGallery)
        assertEquals(Intent.ACTION_PICK, gallery.intent.action)
        // The gallery hands back the same photo URI as its data.
        shadowOf(a).receiveResult(gallery.intent, RESULT_OK, Intent().setData(photo))
        assertEquals(View.VISIBLE, a.layout_reply_attachment.visibility)
        a.imageViewClose.performClick()
        assertEquals(View.GONE, a.layout_reply_attachment.visibility)
        send(a, "Plain")
        waitUntil { a.textViewReply.text.toString() == "Plain" }
        // An empty link in the portal row shows the closed attachment was not uploaded.
        assertEquals("", answer()["homework_answer_reply_bucket_link"].asString)
        assertEquals(View.GONE, a.layoutReplyAttachment.visibility)
    }

    @Test
    fun answerFileDownloadsIntoDownloads() {
        val a = open()
        a.layout_answer_attachment.performClick()
        // Tapping the answer file is expected to start a chooser whose wrapped intent views the
        // answer URL as a PDF.
        val view = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW to answerUrl, view.action to view.dataString)
        assertEquals("application/pdf", view.type)
        a.imageViewDownload.performClick()
        val started = shadowOf(a).nextStartedActivity
        assertEquals(DownloadActivity::class.java.name, started.component!!.className)
        assertEquals(answerUrl, started.getStringExtra("url"))
        val name = started.getStringExtra("filename")!!
        // The file name is expected to start with the student's name and an underscore and to end
        // in .pdf. The middle part is not fixed.
        assertTrue(name, name.startsWith("Anu Joseph_") && name.endsWith(".pdf"))

        val bytes = "%PDF-1.4 answer".toByteArray()
        // Puts known bytes into the bucket at the answer's URL so the download has a file to
        // fetch. The portal answers such a PUT with 200 and no body.
        val put = Request.Builder().url(answerUrl).put(RequestBody.create(null, bytes)).build()
        assertTrue(OkHttpClient().newCall(put).execute().use { it.isSuccessful })
        val d = Robolectric.buildActivity(DownloadActivity::class.java, started).setup().get()
        // The download screen is expected to finish itself once the file is written.
        waitUntil { d.isFinishing }
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name)
        // The file is expected in the public Downloads folder, under the name from the Intent,
        // holding the bytes the bucket served.
        assertArrayEquals(bytes, saved.readBytes())
        assertEquals("Downloaded to " + saved.path, ShadowToast.getTextOfLatestToast())
    }
}
