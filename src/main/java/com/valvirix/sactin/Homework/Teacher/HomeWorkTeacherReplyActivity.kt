/*
 * Lets a teacher view one student's homework answer and send back a text reply, optionally with a
 * file attached. The answer arrives as a HomeWorkAnswerModel extra, and onCreate fills the screen
 * from it and wires every click handler. A reply file can come from the document picker, gallery,
 * camera, the PDF scanner or the PDF annotation screen, and each one ends in showAttachment, which
 * stores it as attachmentUri. When the teacher confirms, uploadFile first uploads that file
 * through UploadToS3DialogFragment if it has no link yet, then saveReply posts the text and link.
 * On success saveReply writes the result back into the model and the views.
 */
package com.valvirix.sactin.Homework.Teacher

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PermissionUtil
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Homework.UploadToS3DialogFragment
import com.valvirix.sactin.R
import com.valvirix.sactin.TempExam.CreatePDFActivity
import com.valvirix.sactin.eLearn.student.DownloadActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The model is read and cast with no null check, so the activity must be started with a "homework"
 * extra holding a HomeWorkAnswerModel.
 */
class HomeWorkTeacherReplyActivity : AppCompatActivity() {
    /**
     * Request codes for startActivityForResult. onActivityResult matches them, together with
     * SCAN_DOC and the literal 123 used for the annotation screen.
     */
    val FILE_CHOOSE_REQ_CODE = 111
    val CAMERA_REQUEST_CODE = 0
    val GALLERY_REQUEST_CODE = 1
    lateinit var toolbarLayout: Toolbar
    lateinit var fabEdit: FloatingActionButton
    lateinit var imageViewAttachment: ImageView
    lateinit var textViewReply: TextView
    /**
     * Row for the reply file the teacher is about to send. showAttachment shows it, and
     * deleteAttachment and a successful save hide it. It is a different view from
     * layoutReplyAttachment.
     */
    lateinit var layout_reply_attachment: LinearLayout
    lateinit var textViewStudentName: TextView
    lateinit var textViewCreatedAt: TextView
    lateinit var imageViewProfile:ImageView
    lateinit var imageViewClose:ImageView
    lateinit var imageViewDownload:ImageView
    lateinit var textViewAnswer:TextView
    lateinit var layout_answer_attachment:ConstraintLayout
    var mAlertDialog: AlertDialog? = null
    /**
     * Local URI of the reply file picked in this session. It is null until showAttachment runs and
     * again after deleteAttachment.
     */
    private var attachmentUri: Uri? = null
    /**
     * Output location handed to the camera. The camera result is read from here, because
     * onActivityResult does not read the returned intent for that request.
     */
    private var photoTempUri: Uri? = null
    lateinit var editTextReply:EditText
    lateinit var fabSend:FloatingActionButton
    lateinit var homeworkdetails:HomeWorkAnswerModel
    lateinit var cardViewReply:CardView
    /**
     * Shows the attachment of the reply that is already saved, inside cardViewReply. showReply and
     * saveReply set it from homework_answer_reply_bucket_link.
     */
    lateinit var layoutReplyAttachment:LinearLayout
    val SCAN_DOC = 5233
    /**
     * Link sent to the server with the reply. setValues seeds it from the saved reply, and
     * showAttachment and deleteAttachment clear it. An empty value is what makes uploadFile upload
     * attachmentUri before saving.
     */
    var uploaded_url:String=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_homework_teacher_reply)
        toolbarLayout=findViewById(R.id.toolbarLayout)
        fabEdit=findViewById(R.id.fabEdit)
        imageViewAttachment=findViewById(R.id.imageViewAttachment)
        textViewReply=findViewById(R.id.textViewReply)
        textViewStudentName=findViewById(R.id.textViewStudentName)
        textViewCreatedAt=findViewById(R.id.textViewCreatedAt)
        imageViewProfile=findViewById(R.id.imageViewProfile)
        imageViewClose=findViewById(R.id.imageViewClose)
        imageViewDownload=findViewById(R.id.imageViewDownload)
        textViewAnswer=findViewById(R.id.textViewAnswer)
        editTextReply=findViewById(R.id.editTextReply)
        layout_answer_attachment=findViewById(R.id.layout_answer_attachment)
        layout_reply_attachment=findViewById(R.id.layout_reply_attachment)
        fabSend=findViewById(R.id.fabSend)
        cardViewReply=findViewById(R.id.cardViewReply)
        layoutReplyAttachment=findViewById(R.id.layoutReplyAttachment)
        toolbarLayout.setNavigationOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        // The model must be assigned before showReply, setValues and every click handler run,
        // because they all read the lateinit homeworkdetails.
        homeworkdetails = intent.getSerializableExtra("homework") as HomeWorkAnswerModel
        textViewReply.text=homeworkdetails.homework_answer_reply
        textViewAnswer.text=homeworkdetails.homework_answer
        textViewStudentName.text=homeworkdetails.student_name
        textViewCreatedAt.text = SMSUtils.getFormatedTime(this, "yyyy-MM-dd HH:mm:ss",
            homeworkdetails.created_at)
        // The profile photo field holds a path that is joined to APIClient.BASE_URL.
        Glide.with(this)
            .load(APIClient.BASE_URL + homeworkdetails.photo)
            .into(imageViewProfile)
        fabSend.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                showInfoDialog()
            }
        })
        // The edit button appears only when the answer's file has the PDF MIME type.
        // answer_attachment wins whenever it is non-empty, so the bucket link is checked only when
        // answer_attachment is empty.
        if(!homeworkdetails.answer_attachment.isNullOrEmpty()){
            if(SMSUtils.getMimeType(homeworkdetails.answer_attachment!!)=="application/pdf"){
                fabEdit.visibility=View.VISIBLE
            }
        }
        else if(!homeworkdetails.homework_answer_attachment_bucket_link.isNullOrEmpty()){
            if(SMSUtils.getMimeType(homeworkdetails.homework_answer_attachment_bucket_link!!)=="application/pdf"){
                fabEdit.visibility=View.VISIBLE
            }
        }
        showReply()
        fabEdit.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // answer_attachment is a server path that gets BASE_URL prefixed, while the bucket
                // link is passed unchanged. The annotation screen's result comes back under
                // request code 123.
                if(!homeworkdetails.answer_attachment.isNullOrEmpty()){
                    val intent=Intent(applicationContext,
                        com.valvirix.sactin.pdfeditor.activity.AnnotationActivity::class.java)
                    intent.putExtra("pdf_url",APIClient.BASE_URL+homeworkdetails.answer_attachment)
                    startActivityForResult(intent,123)
                }
                else if(!homeworkdetails.homework_answer_attachment_bucket_link.isNullOrEmpty()){
                    val intent=Intent(applicationContext,
                        com.valvirix.sactin.pdfeditor.activity.AnnotationActivity::class.java)
                    intent.putExtra("pdf_url",homeworkdetails.homework_answer_attachment_bucket_link)
                    startActivityForResult(intent,123)
                }
            }
        })
        // The answer attachment row stays at its layout default unless one of the two attachment
        // fields is set.
        if (!homeworkdetails.answer_attachment.isNullOrEmpty() ||
            !homeworkdetails.homework_answer_attachment_bucket_link.isNullOrEmpty()) {
            layout_answer_attachment.visibility = View.VISIBLE
        }
        layout_answer_attachment.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                if(!homeworkdetails.answer_attachment.isNullOrEmpty()){
                    openAttachement(APIClient.BASE_URL+homeworkdetails.answer_attachment!!)
                }
                else if(!homeworkdetails.homework_answer_attachment_bucket_link.isNullOrEmpty()){
                    openAttachement(homeworkdetails.homework_answer_attachment_bucket_link!!)
                }

            }
        })
        layout_reply_attachment.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                // If no new file has been picked, this opens the link of the saved reply.
                // Otherwise it opens the local file through the URI overload of openAttachement.
                if(attachmentUri==null){
                    if(!homeworkdetails.homework_answer_reply_bucket_link.isNullOrEmpty()){
                        openAttachement(homeworkdetails.homework_answer_reply_bucket_link!!)
                    }
                }
                else {
                    if (attachmentUri != null) {
                        openAttachement(this@HomeWorkTeacherReplyActivity, attachmentUri!!)
                    }
                }
            }
        })
        layoutReplyAttachment.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                if(!homeworkdetails.homework_answer_reply_bucket_link.isNullOrEmpty()){
                    openAttachement(homeworkdetails.homework_answer_reply_bucket_link!!)
                }
            }
        })
        imageViewDownload.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                if(!homeworkdetails.answer_attachment.isNullOrEmpty()){
                    // The file name is built from student_name. toString() turns a null name into
                    // the text "null".
                    downloadAttachment(APIClient.BASE_URL+homeworkdetails.answer_attachment!!,
                        homeworkdetails.student_name.toString())
                }
                else if(!homeworkdetails.homework_answer_attachment_bucket_link.isNullOrEmpty()){
                    downloadAttachment(homeworkdetails.homework_answer_attachment_bucket_link!!,
                        homeworkdetails.student_name.toString())
                }


            }
        })
        imageViewAttachment.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The bottom sheet opens only when both CAMERA and WRITE_EXTERNAL_STORAGE are
                // already granted. If either is missing, the tap has no effect here.
                if (PermissionUtil.hasPermission(this@HomeWorkTeacherReplyActivity,
                        Manifest.permission.CAMERA)&&
                    PermissionUtil.hasPermission(this@HomeWorkTeacherReplyActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    ChooseAttachmentTypeBottomSheet.newInstance(object :
                        ChooseAttachmentTypeBottomSheet.Listener{
                        override fun onDocumentClicked() {
                            document()
                        }

                        override fun onGalleryClicked() {
                            gallery()
                        }

                        override fun onCameraClicked() {
                            camera()
                        }

                        // The scan choice starts CreatePDFActivity through createPdf.
                        override fun onScanClicked() {
                            createPdf()
                        }
                    }).show(supportFragmentManager, "dialog")
                }
            }
        })
        imageViewClose.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                deleteAttachment()
            }
        })
        // This runs last, so uploaded_url starts out as the saved reply link. Sending without
        // picking a new file therefore keeps the existing attachment.
        setValues()
    }

     /**
      * The reply card is hidden only when both the reply text and the reply link are null or
      * empty. The attachment row inside it depends on the link alone.
      */
     fun showReply(){
         if(homeworkdetails.homework_answer_reply_bucket_link.isNullOrEmpty() &&
             homeworkdetails.homework_answer_reply.isNullOrEmpty()){
             cardViewReply.visibility=View.GONE
         }
         else{
             cardViewReply.visibility=View.VISIBLE
         }
         if(!homeworkdetails.homework_answer_reply_bucket_link.isNullOrEmpty()){
             layoutReplyAttachment.visibility=View.VISIBLE
         }
         else{
             layoutReplyAttachment.visibility=View.GONE
         }
     }
   /**
    * A new dialog is built on every call and stored in mAlertDialog so its buttons can dismiss it.
    * Only OK goes on to uploadFile.
    */
   fun showInfoDialog() {
        val dialogView: View =
            LayoutInflater.from(applicationContext).inflate(R.layout.dialog_homework_reply,
                null)
        val mAlertDialogBuilder =
            AlertDialog.Builder(this).setView(dialogView)
        mAlertDialog = mAlertDialogBuilder.create()
        if (mAlertDialog != null)
            mAlertDialog!!.show()
       val textViewOk: TextView =dialogView.findViewById(R.id.textViewOk)
       val textViewCancel: TextView =dialogView.findViewById(R.id.textViewCancel)
       textViewCancel.setOnClickListener(object :View.OnClickListener{
           override fun onClick(p0: View?) {
               mAlertDialog!!.dismiss()
           }
       })
       textViewOk.setOnClickListener(object:View.OnClickListener{
           override fun onClick(p0: View?) {
               mAlertDialog!!.dismiss()
               uploadFile()

           }
       })


    }
    private fun setValues() {
        // A null link becomes "" so that uploaded_url is never null. An empty string stored in the
        // model is kept as it is.
        uploaded_url=if(homeworkdetails.homework_answer_reply_bucket_link!=null){
            homeworkdetails.homework_answer_reply_bucket_link!!
        }else{
            ""
        }
    }
    /**
     * Clearing both fields means a later send goes through saveReply with an empty link.
     */
    private fun deleteAttachment() {
        uploaded_url = ""
        attachmentUri = null
        layout_reply_attachment.visibility = View.GONE
    }

    /**
     * Variant for local content URIs. The MIME type is resolved through the context, and read
     * permission is granted so the receiving app can open the URI. If no app can handle it, a
     * toast is shown.
     */
    private fun openAttachement(mcontext: Context, attachmentUri: Uri) {
        val mimeType: String = SMSUtils.getMimeType(mcontext, attachmentUri)
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.setDataAndType(this.attachmentUri, mimeType)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(mcontext, "No Apps Can Open This File", Toast.LENGTH_SHORT).show()
        }
    }
    fun document() {
        // Any MIME type is accepted. CATEGORY_OPENABLE limits results to URIs that can be opened
        // as streams.
        val fileintent = Intent().setType("*/*").setAction(Intent.ACTION_GET_CONTENT)
        fileintent.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(Intent.createChooser(fileintent, "Select a file"),
            FILE_CHOOSE_REQ_CODE)
    }
    fun createPdf() {
        val pdfintent = Intent(this, CreatePDFActivity::class.java)
        startActivityForResult(pdfintent, SCAN_DOC)
    }
    fun gallery() {
        val pickImageIntent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        startActivityForResult(pickImageIntent, GALLERY_REQUEST_CODE)
    }
    fun camera() {
        // The temp URI has to exist before launch, because EXTRA_OUTPUT tells the camera app where
        // to write the photo.
        photoTempUri = SMSUtils.getUri(this, "Images")
        val camIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        camIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoTempUri)
        startActivityForResult(camIntent, CAMERA_REQUEST_CODE)
    }
    private fun downloadAttachment(url: String, filename: String) {
        val intent = Intent(this, DownloadActivity::class.java)
        // The extension is whatever follows the last dot. For example, "files/answer.pdf" gives
        // "pdf", and the name becomes student name + "_" + current millis + ".pdf". With no dot
        // the name ends in a bare ".".
        val type = if (url.contains(".")) {
            url.substring(url.lastIndexOf(".") + 1)
        } else {
            ""
        }
        intent.putExtra("url", url)
        intent.putExtra("filename", filename + "_" + System.currentTimeMillis() + "." + type)
        startActivity(intent)
    }
    /**
     * Variant for remote links, with the MIME type guessed from the URL text. It tries a chooser
     * in a new task first, and if starting that throws, it starts the plain VIEW intent.
     */
    private fun openAttachement(url: String) {
        val i = Intent(Intent.ACTION_VIEW)
        val mimeType = SMSUtils.getMimeType(url)
        i.setDataAndType(Uri.parse(url), mimeType)
        try {
            val intent = Intent.createChooser(i, "open")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        } catch (e: Exception) {
            startActivity(i)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled results are ignored for every request code. super.onActivityResult is still
        // called in every case.
        if (resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == FILE_CHOOSE_REQ_CODE && resultCode == Activity.RESULT_OK) {
                val file = data?.data
                // The 300 is passed to SMSUtils.checkFilesize. A true result rejects the file with
                // the size message, and a false result shows the file if the URI is non-null.
                if (SMSUtils.checkFilesize(file, applicationContext, 300)) {
                    val message = "Document Size must be less than 300 Mb"
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                } else if (file != null) {
                    showAttachment(file)
                }
            } else if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                if (photoTempUri != null) {
                    showAttachment(photoTempUri!!)
                }
            } else if (requestCode == GALLERY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                if (data?.data != null) {
                    showAttachment(data.data!!)
                }
            } else if(resultCode==Activity.RESULT_OK && requestCode==SCAN_DOC){
                // The scanner returns its PDF location as a string extra "pdf_uri", which is
                // parsed into a Uri.
                val filepath=Uri.parse(data!!.getStringExtra("pdf_uri"))
                showAttachment(filepath)
            }
            // 123: edited PDF returned from the annotation screen
            else if(resultCode==Activity.RESULT_OK && requestCode==123){
                val filepath=Uri.parse(data!!.getStringExtra("edited_uri"))
                showAttachment(filepath)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
    fun showAttachment(uri: Uri) {
        attachmentUri = uri
        // A newly picked file replaces any link held from an earlier reply, so the next send uploads it.
        uploaded_url = ""
        layout_reply_attachment.visibility = View.VISIBLE
    }
    /**
     * The upload runs only when there is a local file and no link yet. In every other case the
     * reply is saved at once with the current uploaded_url, which may be empty or the earlier
     * link.
     */
    fun uploadFile(){
        if(attachmentUri!=null && uploaded_url.isEmpty()){
            val uploadToS3DialogFragment=UploadToS3DialogFragment(object :
                UploadToS3DialogFragment.OnDialogClickListener{
                override fun onUploadComplete(uploaded_path: String) {
                    // saveReply is chained from the upload callback so that the reply is posted
                    // only after the file's path is known.
                    uploaded_url=uploaded_path
                    saveReply()
                }

                override fun onUploadError() {
                }

                override fun onUploadCancelled() {
                }

            })
            // Example: user id 42 with a jpg file gives "HW_42_<millis>.jpg", stored under
            // "<school id>/homework/answer_replies/".
            val filename="HW_"+ SharedPrefManager.getInstance(this).user.id+"_"+System.currentTimeMillis()+"."+
                    SMSUtils.getExtensionFromUri(this,attachmentUri!!)
            var upload_path= SMSUtils.getSchool_Id()+"/homework/answer_replies/"+filename
            Log.d("file name",upload_path)
            val bundle = Bundle()
            bundle.putString("file_uri", attachmentUri.toString())
            bundle.putString("upload_path",upload_path)
            uploadToS3DialogFragment.arguments=bundle
            uploadToS3DialogFragment.show(supportFragmentManager,"UploadtoS3")
        }
        else{
            saveReply()
        }

    }
    fun saveReply(){
        // A constant type value of 1 is sent with every reply from this screen.
        val type=1
        val content=editTextReply.text.toString().trim()
        val apiService = APIClient.getInstance()!!.getClient(this)!!.create(
            APIInterface::class.java)
        // The text is trimmed before sending, so whitespace-only input goes out as an empty
        // string.
        val call = apiService.getTeacherReply(homeworkdetails.id,content,type,uploaded_url)
        call.enqueue(object : Callback<APIInterface.Model.TeacherReplyResult> {
            override fun onResponse(call: Call<APIInterface.Model.TeacherReplyResult>,
                                    response: Response<APIInterface.Model.TeacherReplyResult>) {
                if (response.isSuccessful) {
                    val replyresult = response.body()!!
                    val message=replyresult.message
                    Toast.makeText(applicationContext,
                        message, Toast.LENGTH_SHORT).show()
                    cardViewReply.visibility=View.VISIBLE
                    // The local model is updated to match what was sent, so later calls to
                    // showReply and the reply-link handlers see the new reply. uploaded_url and
                    // attachmentUri are not cleared here, so sending again without picking a new
                    // file reuses the same link and does not upload again.
                    homeworkdetails.homework_answer_reply_bucket_link=uploaded_url
                    homeworkdetails.homework_answer_reply=content
                    textViewReply.text=content
                    if(!homeworkdetails.homework_answer_reply_bucket_link.isNullOrEmpty()){
                        layoutReplyAttachment.visibility=View.VISIBLE
                    }
                    else{
                        layoutReplyAttachment.visibility=View.GONE
                    }
                    // The pending-file row is hidden and the input is cleared. The sent file now
                    // appears through layoutReplyAttachment instead.
                    layout_reply_attachment.visibility=View.GONE
                    editTextReply.setText("")
                }
                else {
                    Toast.makeText(applicationContext, "Something went wrong",
                        Toast.LENGTH_SHORT).show()
                }
            }
            override fun onFailure(call: Call<APIInterface.Model.TeacherReplyResult>, t: Throwable) {
                // A network failure only shows a toast. The typed text and the picked file are
                // left in place.
                Toasty.error(this@HomeWorkTeacherReplyActivity, R.string.no_network_message,
                    Toast.LENGTH_SHORT, true).show()
                call.cancel()
            }
        })
    }
}
