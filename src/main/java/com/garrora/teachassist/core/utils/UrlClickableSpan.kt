/*
 * Clickable span that draws its text in a fixed colour without underline and opens its url in
 * WebViewActivity when tapped.
 */
package com.garrora.teachassist.core.utils

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.garrora.teachassist.core.activity.WebViewActivity

class UrlClickableSpan(
    private val context: Context,
    private val url: String,
    private val textColor: Int
) :
    ClickableSpan() {

    override fun onClick(widget: View) {
        WebViewActivity.openUrl(context, url)
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = textColor
        // Clearing the underline makes the link look like plain coloured text.
        ds.isUnderlineText = false
    }
}
