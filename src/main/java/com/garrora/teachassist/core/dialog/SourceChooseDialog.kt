/*
 * Offers a bottom sheet of three media sources, built once in the constructor. It reports the pick
 * to chooseCallback as CAMERA, GALLERY or FILE, or 0x00 for cancel, and closes the sheet after
 * each.
 */
package com.garrora.teachassist.core.dialog

import android.app.Activity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.garrora.teachassist.core.databinding.DialogBottomMediaBinding

/**
 * 选择来源弹窗
 * 用于选择拍照、相册、文档
 */
class SourceChooseDialog(private val activity: Activity, private val chooseCallback: ((Int) -> Unit)?) {

    companion object {
        const val CAMERA = 0x01    // 拍照
        const val GALLERY = 0x02   // 相册
        const val FILE = 0x03      // 文档
    }

    private var dialog: BottomSheetDialog? = null

    init {
        initDialog()
    }

    private fun initDialog() {
        val bottomSheetDialog = BottomSheetDialog(activity)
        val binding = DialogBottomMediaBinding.inflate(activity.layoutInflater)

        binding.tvTakePhoto.setOnClickListener {
            chooseCallback?.invoke(CAMERA)
            bottomSheetDialog.dismiss()
        }
        binding.tvChoosePhoto.setOnClickListener {
            chooseCallback?.invoke(GALLERY)
            bottomSheetDialog.dismiss()
        }
        binding.tvChooseFile.setOnClickListener {
            chooseCallback?.invoke(FILE)
            bottomSheetDialog.dismiss()
        }

        binding.tvCancel.setOnClickListener {
            // 0x00 matches none of the source constants, so the caller can tell a cancel from a
            // choice.
            chooseCallback?.invoke(0x00)
            bottomSheetDialog.dismiss()
        }

        // Back presses and outside taps do not close it, so it ends through one of the four
        // buttons, each of which runs the callback, or through dismiss().
        bottomSheetDialog.setCancelable(false)

        bottomSheetDialog.setContentView(binding.root)
        dialog = bottomSheetDialog

    }

    fun show() {
        dialog?.show()
    }

    fun dismiss() {
        dialog?.dismiss()
    }

}
