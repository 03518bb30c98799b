/*
 * A dialog fragment showing a fixed layout that can dismiss itself after a delay and reports each
 * dismissal to a listener.
 */
package com.garrora.teachassist.core.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.garrora.teachassist.core.R

/** Shown after an essay is submitted; it closes itself after the set delay. */
class EssaySubmitDialog : DialogFragment() {

    /**
     * Zero or negative means no auto dismiss. It is read in onViewCreated, so it must be set
     * before the view is created.
     */
    private var autoDismissDelay = 0L
    private var dismissListener: (() -> Unit)? = null

    fun setAutoDismissDelay(delay: Long) {
        autoDismissDelay = delay
    }

    fun setOnDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_essay_submit, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The isAdded check skips a fragment already removed when the delay ends. The state-loss
        // variant still dismisses after state is saved.
        if (autoDismissDelay > 0) view.postDelayed({ if (isAdded) dismissAllowingStateLoss() }, autoDismissDelay)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.invoke()
    }
}
