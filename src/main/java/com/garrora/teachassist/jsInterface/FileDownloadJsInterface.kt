package com.garrora.teachassist.jsInterface

import android.app.Activity
import android.webkit.JavascriptInterface
import com.garrora.teachassist.core.viewmodel.MainViewModel

/** The page's "NativeFile" object: it hands over file tasks (a URL or base64 PDF chunks) to download and share. */
class FileDownloadJsInterface(private val activity: Activity, private val mainViewModel: MainViewModel) {
    // Runs on the main thread so the toasts work and chunks keep their order.
    @JavascriptInterface
    fun downloadFileAndShare(data: String) = activity.runOnUiThread { mainViewModel.downloadFileAndShare(activity, data) }
}
