/*
 * Shows an upload-sample bottom sheet with an optional title, built lazily on the first show() and
 * rebuilt after setTitle. The OK button runs the listener and then closes the sheet; the close
 * icon, back and outside taps close it without the listener. show() then keeps the sheet fully
 * open and strips its backgrounds.
 */
package com.garrora.teachassist.core.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.garrora.teachassist.core.R

/**
 * 上传示例弹窗
 * 支持设置标题
 */
class UploadSampleDialog(private val activity: Activity) {

    private var dialog: BottomSheetDialog? = null
    private var title: String? = null
    private var onOkClick: (() -> Unit)? = null
    /**
     * setTitle clears this so the new title is applied by a rebuild on the next show().
     */
    private var isInitialized = false

    fun setTitle(title: String): UploadSampleDialog {
        this.title = title
        isInitialized = false
        return this
    }

    fun setOnOkClickListener(listener: (() -> Unit)?): UploadSampleDialog {
        onOkClick = listener
        return this
    }

    private fun initDialog() {
        if (isInitialized && dialog != null) return
        
        val bottomSheetDialog = BottomSheetDialog(activity)
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_upload_sample, null)

        // With no title set, the text from the layout itself stays in place.
        dialogView.findViewById<TextView>(R.id.tvTitle)?.let {
            if (title != null) {
                it.text = title
            }
        }

        // The listener field is read at click time, so a later setOnOkClickListener applies
        // without a rebuild.
        dialogView.findViewById<Button>(R.id.btnOk)?.setOnClickListener {
            onOkClick?.invoke()
            bottomSheetDialog.dismiss()
        }

        dialogView.findViewById<ImageView>(R.id.btnClose)?.setOnClickListener {
            bottomSheetDialog.dismiss()
        }

        bottomSheetDialog.setCancelable(true)
        bottomSheetDialog.setCanceledOnTouchOutside(true)
        bottomSheetDialog.setContentView(dialogView)
        dialog = bottomSheetDialog
        isInitialized = true
    }

    fun show() {
        if (!isInitialized) {
            initDialog()
        }
        dialog?.show()

        dialog?.let { d ->
            val sheet = d.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)

            sheet?.let {
                val behavior = BottomSheetBehavior.from(it)

                behavior.isDraggable = false

                // Opens the sheet at full height at once, and with dragging turned off the user
                // cannot collapse it.
                behavior.state = BottomSheetBehavior.STATE_EXPANDED

                it.post {
                    it.background = null
                }
            }

            d.window?.setBackgroundDrawableResource(android.R.color.transparent)
        }
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
