/*
 * Wraps a bottom-sheet dialog for an empty homework state. Chained setters store the texts, the
 * button action and the cancel flags, and show builds the sheet lazily on first use. Changing any
 * text or the button resets isInitialized, so the next show inflates a fresh dialog, while the
 * cancel flags are reapplied on every show. After showing, the sheet is made non-draggable, and
 * both its background and the window background are cleared.
 */
package com.garrora.teachassist.core.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.garrora.teachassist.core.databinding.DialogEmptyHomeworkBinding

class EmptyHomeworkDialog(
    private val activity: Activity
) {

    private var dialog: BottomSheetDialog? = null
    private var mainText: String = ""
    private var subText: String = ""
    private var buttonText: String = "创建新作业"
    /**
     * Both cancel flags default to false, so unless a caller enables them the sheet closes only
     * through dismiss.
     */
    private var cancelable: Boolean = false
    private var canceledOnTouchOutside: Boolean = false

    private var onButtonClick: (() -> Unit)? = null

    /**
     * False until initDialog builds the dialog; the text and button setters set it back to false
     * to force a rebuild.
     */
    private var isInitialized = false

    fun setMainText(text: String): EmptyHomeworkDialog {
        mainText = text
        isInitialized = false
        return this
    }

    fun setSubText(text: String): EmptyHomeworkDialog {
        subText = text
        isInitialized = false
        return this
    }

    fun setButtonText(text: String = "创建新作业", onClick: (() -> Unit)? = null): EmptyHomeworkDialog {
        buttonText = text
        onButtonClick = onClick
        isInitialized = false
        return this
    }

    fun setCancelable(cancelable: Boolean): EmptyHomeworkDialog {
        this.cancelable = cancelable
        return this
    }

    fun setCanceledOnTouchOutside(canceledOnTouchOutside: Boolean): EmptyHomeworkDialog {
        this.canceledOnTouchOutside = canceledOnTouchOutside
        return this
    }

    private fun initDialog() {
        if (isInitialized && dialog != null) {
            return
        }
        // 使用底部弹出样式
        dialog = BottomSheetDialog(activity)

        val binding = DialogEmptyHomeworkBinding.inflate(
            LayoutInflater.from(activity)
        )

        binding.tvMainText.text = mainText
        binding.tvSubText.text = subText
        binding.btnCreate.text = buttonText
        // The click only runs the callback; it does not dismiss the sheet.
        binding.btnCreate.setOnClickListener {
            onButtonClick?.invoke()
        }

        dialog?.apply {
            setCancelable(this@EmptyHomeworkDialog.cancelable)
            setCanceledOnTouchOutside(this@EmptyHomeworkDialog.canceledOnTouchOutside)
            setContentView(binding.root)
        }

        isInitialized = true
    }

    fun show() {
        if (!isInitialized) {
            initDialog()
        }
        dialog?.show()

        dialog?.apply {
            setCancelable(this@EmptyHomeworkDialog.cancelable)
            setCanceledOnTouchOutside(this@EmptyHomeworkDialog.canceledOnTouchOutside)

            // R here is the Material library's R, so this finds the sheet container that the
            // library creates, looked up only after show has put the content in place.
            val view = findViewById<View>(R.id.design_bottom_sheet)
            view?.let {
                val behavior = BottomSheetBehavior.from(it)
                behavior.isDraggable = false
                it.post {
                    it.background = null  // 移除背景
                }
            }


            window?.let {
                it.setBackgroundDrawableResource(android.R.color.transparent)

            }
        }
    }

    fun dismiss() {
        dialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }


}
