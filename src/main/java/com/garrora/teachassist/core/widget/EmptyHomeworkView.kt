/*
 * Inflates the empty-state layout into this frame and hands its create button's clicks to the
 * owner.
 */
package com.garrora.teachassist.core.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.garrora.teachassist.core.databinding.WidgetEmptyHomeworkBinding

/** Shown instead of the homework list when the teacher has no homework yet. */
class EmptyHomeworkView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = WidgetEmptyHomeworkBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Each call replaces the button's previous listener. The listener takes no arguments, so the
     * owner decides what creating means.
     */
    fun setCreateListener(listener: () -> Unit) {
        binding.btnCreate.setOnClickListener { listener() }
    }
}
