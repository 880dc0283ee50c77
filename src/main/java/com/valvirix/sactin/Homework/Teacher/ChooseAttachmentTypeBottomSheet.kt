/*
 * A bottom sheet with four choices: each row's id is paired with one Listener method, and a click
 * calls it on the listener and then closes the sheet. newInstance sets the listener.
 */
package com.valvirix.sactin.Homework.Teacher

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.valvirix.sactin.R

class ChooseAttachmentTypeBottomSheet : BottomSheetDialogFragment() {
    interface Listener {
        fun onDocumentClicked()
        fun onGalleryClicked()
        fun onCameraClicked()
        fun onScanClicked()
    }

    var listener: Listener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.bottom_sheet_choose_attachment_type, container, false)
        // Method references let one click handler serve all four rows; the map pairs each view id
        // with the callback it triggers.
        mapOf(R.id.textViewDocument to Listener::onDocumentClicked,
            R.id.textViewGallery to Listener::onGalleryClicked,
            R.id.textViewCamera to Listener::onCameraClicked,
            R.id.textViewScan to Listener::onScanClicked).forEach { (id, callback) ->
            view.findViewById<View>(id).setOnClickListener {
                // With no listener the click only closes the sheet.
                listener?.let(callback)
                dismiss()
            }
        }
        return view
    }

    companion object {
        fun newInstance(listener: Listener) =
            ChooseAttachmentTypeBottomSheet().also { it.listener = listener }
    }
}
