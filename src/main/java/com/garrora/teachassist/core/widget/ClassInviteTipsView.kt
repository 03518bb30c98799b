/*
 * Inflates a tips layout into this FrameLayout and forwards clicks on its two buttons to the
 * onConfirmClick and onCreateNewClick callbacks. The callbacks are read at click time, so they can
 * be assigned after construction. While a callback is null, its click does nothing.
 */
package com.garrora.teachassist.core.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout

import com.garrora.teachassist.core.R

class ClassInviteTipsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var onConfirmClick: (() -> Unit)? = null
    var onCreateNewClick: (() -> Unit)? = null

    private val rootView: View

    private val btnConfirm: Button
    private val btnCreateNew: Button

    init {
        // Because attachToRoot is true, the return value is this view, and the lookups below
        // search the inflated children.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_class_invite_tips, this, true)

        btnConfirm = rootView.findViewById(R.id.btnConfirm)
        btnCreateNew = rootView.findViewById(R.id.btnCreateNew)

        // This call has to follow both findViewById assignments, because the listeners are
        // attached to those buttons.
        setupListeners()
    }

    private fun setupListeners() {
        btnConfirm.setOnClickListener {
            onConfirmClick?.invoke()
        }

        btnCreateNew.setOnClickListener {
            onCreateNewClick?.invoke()
        }
    }
}
