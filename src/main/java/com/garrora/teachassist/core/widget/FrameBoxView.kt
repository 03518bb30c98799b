package com.garrora.teachassist.core.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.garrora.teachassist.core.utils.DeviceUtils

/**
 * The upload frame drawn over the camera preview. Its bounds are the frame: HomeworkActivity crops
 * a capture to this view's position and size. The inside stays transparent.
 */
class FrameBoxView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val stroke = DeviceUtils.dip2px(context, 1f).toFloat()
    private val corner = DeviceUtils.dip2px(context, 20f).toFloat()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
    }
    private val path = Path()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Corner marks are three times as thick as the border; both stay inside the bounds.
        val w = stroke * 3
        val l = w / 2
        val t = w / 2
        val r = width - w / 2
        val b = height - w / 2
        paint.strokeWidth = stroke
        canvas.drawRect(l, t, r, b, paint)
        path.reset()
        path.moveTo(l, t + corner); path.lineTo(l, t); path.lineTo(l + corner, t)
        path.moveTo(r - corner, t); path.lineTo(r, t); path.lineTo(r, t + corner)
        path.moveTo(r, b - corner); path.lineTo(r, b); path.lineTo(r - corner, b)
        path.moveTo(l + corner, b); path.lineTo(l, b); path.lineTo(l, b - corner)
        paint.strokeWidth = w
        canvas.drawPath(path, paint)
    }
}
