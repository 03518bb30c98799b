/*
 * Shows a centred confirm/cancel DialogFragment configured through a nested Builder, which writes
 * straight into the fragment's private fields and can also show it directly. Button labels fall
 * back to the field defaults and to the Builder's default arguments. The title view is hidden when
 * no title is given, and each button dismisses the dialog before running its callback. The window
 * is made transparent and untitled in onCreateView and widened to 80% of the screen width on each
 * onResume.
 */
package com.garrora.teachassist.core.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.garrora.teachassist.core.databinding.DialogConfirmBinding
import com.garrora.teachassist.core.utils.DeviceUtils

class ConfirmDialog : DialogFragment() {

    private var _binding: DialogConfirmBinding? = null
    private val binding get() = _binding!!

    private var title: String = ""
    private var message: String = ""
    /**
     * Used when setConfirmButton is never called; calling it with no text argument sets the same
     * default again.
     */
    private var confirmText: String = "确定"
    private var cancelText: String = "取消"
    private var cancelable: Boolean = true
    /**
     * Only takes effect when cancelable is also true, because onViewCreated combines the two.
     */
    private var canceledOnTouchOutside: Boolean = true

    private var onConfirmClick: (() -> Unit)? = null
    private var onCancelClick: (() -> Unit)? = null

    class Builder {
        /**
         * build and show both act on this single instance.
         */
        private val dialog = ConfirmDialog()

        fun setTitle(title: String): Builder {
            dialog.title = title
            return this
        }

        fun setMessage(message: String): Builder {
            dialog.message = message
            return this
        }

        fun setConfirmButton(text: String = "确定", onClick: (() -> Unit)? = null): Builder {
            dialog.confirmText = text
            dialog.onConfirmClick = onClick
            return this
        }

        fun setCancelButton(text: String = "取消", onClick: (() -> Unit)? = null): Builder {
            dialog.cancelText = text
            dialog.onCancelClick = onClick
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            dialog.cancelable = cancelable
            return this
        }

        fun setCanceledOnTouchOutside(canceledOnTouchOutside: Boolean): Builder {
            dialog.canceledOnTouchOutside = canceledOnTouchOutside
            return this
        }

        fun build(): ConfirmDialog {
            return dialog
        }

        /**
         * Shortcut that skips build; the fragment shown is the same one build would return.
         */
        fun show(fragmentManager: FragmentManager, tag: String? = null) {
            dialog.show(fragmentManager, tag)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogConfirmBinding.inflate(inflater, container, false)
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Feature requests are only accepted before the dialog's content view is set.
            requestFeature(Window.FEATURE_NO_TITLE)
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setCancelable(cancelable)
        // Runs after setCancelable. Dialog.setCanceledOnTouchOutside(true) also marks the Dialog
        // itself as cancelable, so a dialog that is not cancelable is never given it.
        dialog?.setCanceledOnTouchOutside(canceledOnTouchOutside && cancelable)
        setupViews()
    }

    private fun setupViews() {
        binding.apply {
            tvTitle.text = title
            // An empty title hides the title view entirely.
            tvTitle.isVisible = title.isNotEmpty()
            tvMessage.text = message
            btnConfirm.text = confirmText
            btnCancel.text = cancelText

            btnConfirm.setOnClickListener {
                // Dismissal is requested before the callback runs, for both buttons.
                dismiss()
                onConfirmClick?.invoke()
            }

            btnCancel.setOnClickListener {
                dismiss()
                onCancelClick?.invoke()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        dialog?.window?.apply {
            setGravity(Gravity.CENTER)
            attributes = attributes.apply {
                // For example, a 1080 px wide screen gives an 864 px wide dialog; this runs again
                // on every resume.
                width = (DeviceUtils.getScreenWidth(context) * 0.8).toInt()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
