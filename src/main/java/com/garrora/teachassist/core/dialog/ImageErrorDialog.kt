/*
 * Shows a bottom-sheet notice for three kinds of image failure. The sheet is built lazily on the
 * first show() from the chosen type and kept until setDialogType marks it stale. Calls chain as
 * setDialogType and setOnOkClickListener, then show(). The OK button runs the listener and then
 * closes the sheet, while back or a tap outside closes it without the listener.
 */
package com.garrora.teachassist.core.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.garrora.teachassist.core.R

/**
 * 图片错误提示弹窗
 * 包含：OCR识别失败、非法图片、作文题OCR识别失败
 * BottomSheetDialog 实现，点击外部可关闭
 */
class ImageErrorDialog(private val activity: Activity) {

    private var dialog: BottomSheetDialog? = null
    /**
     * Picks both the layout and the image pair, so changing it through setDialogType forces a
     * rebuild on the next show().
     */
    private var dialogType: DialogType = DialogType.OCR_FAIL
    private var onOkClick: (() -> Unit)? = null
    /**
     * Stays false until initDialog has built the sheet for the current type, and setDialogType
     * clears it again so the next show() rebuilds.
     */
    private var isInitialized = false

    fun setDialogType(type: DialogType): ImageErrorDialog {
        dialogType = type
        isInitialized = false
        return this
    }

    fun setOnOkClickListener(listener: (() -> Unit)?): ImageErrorDialog {
        onOkClick = listener
        return this
    }

    private fun initDialog() {
        if (isInitialized && dialog != null) return

        val bottomSheetDialog = BottomSheetDialog(activity)
        val dialogView: View = when (dialogType) {
            DialogType.OCR_FAIL, DialogType.ESSAY_OCR_FAIL -> {
                LayoutInflater.from(activity).inflate(R.layout.dialog_image_ocr_fail, null)
            }
            DialogType.ILLEGAL -> {
                LayoutInflater.from(activity).inflate(R.layout.dialog_image_illegal, null)
            }
        }

        // The listener field is read at click time, so a setOnOkClickListener call after the sheet
        // is built still takes effect without a rebuild.
        dialogView.findViewById<Button?>(R.id.btnOk)?.setOnClickListener {
            onOkClick?.invoke()
            bottomSheetDialog.dismiss()
        }

        val leftImg = dialogView.findViewById<ImageView>(R.id.leftImg)
        val rightImg = dialogView.findViewById<ImageView>(R.id.rightImg)
        // Only OCR_FAIL gets the recognition-fail pair; ILLEGAL and ESSAY_OCR_FAIL both fall to
        // the else branch and show the essay pair.
        val (resLeft, resRight) = when (dialogType) {
            DialogType.OCR_FAIL -> R.drawable.ic_recognition_fail_left to R.drawable.ic_recognition_fail_right
            else                -> R.drawable.ic_essay_recognition_fail_left to R.drawable.ic_essay_recognition_fail_right
        }
        leftImg.setImageResource(resLeft)
        rightImg.setImageResource(resRight)

        bottomSheetDialog.setCancelable(true)

        // 点击空白处即关闭
        bottomSheetDialog.setCanceledOnTouchOutside(true)

        bottomSheetDialog.setContentView(dialogView)
        dialog = bottomSheetDialog

        isInitialized = true
    }

    /**
     * The drag, background and window tweaks below act on the shown sheet, so they are applied
     * again on every call, even when the sheet is reused.
     */
    fun show() {
        if (!isInitialized) initDialog()
        dialog?.show()

        dialog?.let { d ->
            val sheet = d.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)

            // 弹窗不需要拖拽，关闭拖拽
            sheet?.let {
                val behavior = BottomSheetBehavior.from(it)
                behavior.isDraggable = false

                // 清掉 sheet 自带的背景
                it.post {
                    // Posted so the background is cleared on a later UI-thread pass, after show()
                    // has finished setting up the sheet.
                    it.background = null
                }
            }

            // window 背景设为透明
            d.window?.setBackgroundDrawableResource(android.R.color.transparent)
        }
    }


    fun dismiss() {
        dialog?.dismiss()
    }

    enum class DialogType {
        OCR_FAIL,
        ILLEGAL,
        ESSAY_OCR_FAIL
    }
}
