/*
 * Builds a centred, wrap-content popup from a view binding as soon as it is constructed, then lets
 * callers fill its title and description through chained setters before showing it. setTitle
 * formats a class line from the teacher data and setDescription formats the invite id. Both keep
 * the text they set so the copy button can copy the title and the description joined with no
 * separator. The binding is cleared on dismiss, so every setter must run while the dialog is still
 * alive.
 */
package com.garrora.teachassist.core.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.Toast
import com.garrora.teachassist.core.R
import com.garrora.teachassist.core.bean.TeacherDetail
import com.garrora.teachassist.core.databinding.DialogClassInvokeBinding
import com.garrora.teachassist.core.utils.CommonUtils

class ClassInvokeDialog(
    context: Context
) : Dialog(context, R.style.popupDialog) {

    /**
     * dismiss sets this to null, after which the binding getter throws, so any setter called after
     * dismiss fails.
     */
    private var _binding: DialogClassInvokeBinding? = null
    private val binding get() = _binding!!


    private var titleText = ""
    private var desText = ""
    private var copyButtonText = ""

    init {
        initDialog()
    }

    private fun initDialog() {
        _binding = DialogClassInvokeBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)

        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.CENTER)
            attributes = attributes.apply {
                width = WindowManager.LayoutParams.WRAP_CONTENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
        }

        setCancelable(true)
        setCanceledOnTouchOutside(true)

        setupViews()
    }

    /**
     * Runs from init while all three text fields are still empty, so the layout's own texts show
     * until a setter writes them. The copy listener reads the fields at click time, so it picks up
     * values set later.
     */
    private fun setupViews() {
        binding.apply {
            // 设置标题
            if (titleText.isNotEmpty()) {
                title.text = titleText
            }

            if(desText.isNotEmpty()){
                des.text = desText
            }

            if (copyButtonText.isNotEmpty()) {
                copy.text = copyButtonText
            }

            // 关闭按钮
            close.setOnClickListener {
                dismiss()
            }

            // 复制说明按钮
            copy.setOnClickListener {
                CommonUtils.copyToClipboard(context, titleText + desText)
                Toast.makeText(context, "复制成功", Toast.LENGTH_LONG).show()
                dismiss()
            }
        }
    }
    fun setTitle(teacherDetail: TeacherDetail, classId:String): ClassInvokeDialog {

        // When no class in the list has this id, the title and titleText are left as they were.
        val classInfo = teacherDetail.classInfoList.find { it.classId == classId }

        if(classInfo != null){
            val text = context.getString(R.string.invoke_title)
            titleText  = String.format(text, teacherDetail.teacherName, teacherDetail.schoolName, classInfo.gradeName + classInfo.className)
            binding.title.text = titleText
        }

        return this
    }

    fun setDescription(inviteId:String): ClassInvokeDialog {
        val des = context.getString(R.string.invoke_des)
        val text = String.format(des, inviteId)
        binding.des.text = text
        desText = text
        return this
    }

    fun setCopyButtonText(text: String): ClassInvokeDialog {
        copyButtonText = text
        binding.copy.text = text
        return this
    }

    override fun dismiss() {
        super.dismiss()
        _binding = null
    }
}
