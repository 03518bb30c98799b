/*
 * Shows a centred alert as a DialogFragment whose title, message, two button labels, click actions
 * and cancelable flag are written by a nested Builder straight into the fragment's private fields.
 * onCreateView inflates the binding and makes the window transparent and untitled. onViewCreated
 * then copies the stored values onto the views and wires the buttons, and onResume sizes the
 * window to 80% of the screen width. The binding exists only between onCreateView and
 * onDestroyView.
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
import androidx.fragment.app.DialogFragment
import com.garrora.teachassist.core.databinding.DialogCommonAlertBinding
import com.garrora.teachassist.core.utils.DeviceUtils

class CommonAlertDialog : DialogFragment() {

    private var _binding: DialogCommonAlertBinding? = null
    private val binding get() = _binding!!

    private var title: String = ""
    private var message: String = ""
    private var positiveButtonText: String = ""
    private var negativeButtonText: String = ""
    /**
     * A value above zero makes the negative button use this string resource instead of
     * negativeButtonText; 0 means unset.
     */
    private var negativeButtonTextRes: Int = 0
    private var cancelable: Boolean = true

    private var onPositiveClick: (() -> Unit)? = null
    private var onNegativeClick: (() -> Unit)? = null

    class Builder {
        /**
         * Each Builder creates one fragment, and build returns that same instance, so setters
         * called after build still change it.
         */
        private val dialog = CommonAlertDialog()

        fun setTitle(title: String): Builder {
            dialog.title = title
            return this
        }

        fun setMessage(message: String): Builder {
            dialog.message = message
            return this
        }

        fun setPositiveButton(
            text: String,
            onClick: (() -> Unit)? = null
        ): Builder {
            dialog.positiveButtonText = text
            dialog.onPositiveClick = onClick
            return this
        }

        fun setNegativeButton(
            text: String,
            onClick: (() -> Unit)? = null
        ): Builder {
            dialog.negativeButtonText = text
            dialog.onNegativeClick = onClick
            return this
        }

        fun setNegativeButton(
            resId: Int,
            onClick: (() -> Unit)? = null
        ): Builder {
            dialog.negativeButtonTextRes = resId
            dialog.onNegativeClick = onClick
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            dialog.cancelable = cancelable
            return this
        }

        fun build(): CommonAlertDialog {
            return dialog
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogCommonAlertBinding.inflate(inflater, container, false)
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // requestFeature only works before the dialog's content view is set, which
            // DialogFragment does after onCreateView returns.
            requestFeature(Window.FEATURE_NO_TITLE)
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Passes the stored flag to DialogFragment, which applies it to its dialog; with false,
        // neither back press nor an outside tap closes it.
        setCancelable(cancelable)
        binding.apply {
            tvTitle.text = title
            tvMessage.text = message
            btnPositive.text = positiveButtonText

            if (negativeButtonTextRes > 0) {
                btnNegative.setText(negativeButtonTextRes)
            } else {
                btnNegative.text = negativeButtonText
            }

            // Dismissal is requested first and the callback runs afterwards; the negative button
            // follows the same order.
            btnPositive.setOnClickListener {
                dismiss()
                onPositiveClick?.invoke()
            }

            btnNegative.setOnClickListener {
                dismiss()
                onNegativeClick?.invoke()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        dialog?.window!!.apply {
            setGravity(Gravity.CENTER)
            attributes = attributes.apply {
                // For example, a screen width of 1080 px gives 864 px; the height is left as the
                // window already had it.
                width = (DeviceUtils.getScreenWidth(this@CommonAlertDialog.context) * 0.8).toInt()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
