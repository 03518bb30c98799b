package com.garrora.teachassist.core.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import com.garrora.teachassist.BuildConfig
import com.garrora.teachassist.core.activity.AlbumActivity
import com.garrora.teachassist.core.activity.EssayCorrectActivity
import com.garrora.teachassist.core.activity.HomeworkActivity
import com.garrora.teachassist.core.activity.WebViewActivity
import com.garrora.teachassist.core.constants.CREATE_HOMEWORK
import com.garrora.teachassist.core.constants.ESSAY_CORRECT
import com.garrora.teachassist.core.constants.HOMEWORK_DETAIL
import com.garrora.teachassist.core.constants.HOMEWORK_LIST
import com.garrora.teachassist.core.constants.KEY_FROM
import com.garrora.teachassist.core.constants.PageFrom
import com.garrora.teachassist.core.constants.SEARCH_QUESTION_DETAIL
import com.garrora.teachassist.core.constants.SHARE_RECORD
import com.garrora.teachassist.core.constants.getUrl
import org.json.JSONObject

/** A web page of the app: host + path with os, version and the given query parameters. */
private fun pageUrl(path: String, vararg params: Pair<String, Any>): String =
    Uri.parse(getUrl() + path).buildUpon().apply {
        appendQueryParameter("os", "android")
        appendQueryParameter("version", BuildConfig.VERSION_NAME)
        params.forEach { appendQueryParameter(it.first, it.second.toString()) }
    }.build().toString()

/** The album picker; mode is AlbumActivity.MODE_SINGLE or MODE_MULTIPLE. */
fun openAlbumActivity(context: Context, launcher: ActivityResultLauncher<Intent>, mode: String, maxCount: Int) {
    launcher.launch(
        Intent(context, AlbumActivity::class.java)
            .putExtra(AlbumActivity.EXTRA_MODE, mode)
            .putExtra(AlbumActivity.EXTRA_MAX_COUNT, maxCount)
    )
}

/** Create-homework page; on closePage it answers the new homework's JSON under result_data. */
fun openCreateHomework(context: Context, launcher: ActivityResultLauncher<Intent>) {
    WebViewActivity.openUrlForResult(context, pageUrl(CREATE_HOMEWORK), from = WebViewActivity.FROM_HOMEWORK_CORRECTION, launcher = launcher)
}

/** Homework history list; its closePage answers RESULT_OK so the caller refreshes its list. */
fun openHomeworkList(context: Context, launcher: ActivityResultLauncher<Intent>?) {
    val url = pageUrl(HOMEWORK_LIST)
    if (launcher == null) WebViewActivity.openUrl(context, url, from = WebViewActivity.FROM_HOMEWORK_HISTORY)
    else WebViewActivity.openUrlForResult(context, url, from = WebViewActivity.FROM_HOMEWORK_HISTORY, launcher = launcher)
}

fun openHomeworkDetail(context: Context, hwId: String, hwType: Int) {
    WebViewActivity.openUrl(context, pageUrl(HOMEWORK_DETAIL, "hwId" to hwId, "hwType" to hwType))
}

/** Search result page of the uploaded question image. */
fun openSearchQuestionDetailPage(context: Context, imageUrl: String) {
    WebViewActivity.openUrl(context, pageUrl(SEARCH_QUESTION_DETAIL, "imgUrl" to imageUrl))
}

fun openShareRecordPage(context: Context) {
    WebViewActivity.openUrl(context, pageUrl(SHARE_RECORD))
}

/** Essay requirement settings; on closePage it answers {clientParams, serverParams} under result_data. */
fun gotoEssaySetting(context: Context, launcher: ActivityResultLauncher<Intent>) {
    WebViewActivity.openUrlForResult(context, pageUrl(ESSAY_CORRECT), from = WebViewActivity.FROM_ESSAY_CORRECT, launcher = launcher)
}

/**
 * Opens for a result the capture screen the page's data names: {"pageFrom": PageFrom value,
 * "extraData": essay settings, "imageLimit": n}. Essays (chineseEssayCorrection, closedSet) go to
 * EssayCorrectActivity with extraData; anything else is a homework upload in HomeworkActivity,
 * which answers result_image_list.
 */
fun gotoTakePhoto(data: String?, context: Context, launcher: ActivityResultLauncher<Intent>) {
    val json = try {
        JSONObject(data ?: "")
    } catch (e: Exception) {
        JSONObject()
    }
    val intent = when (json.optString(KEY_FROM)) {
        PageFrom.CHINESE_ESSAY_CORRECTION, PageFrom.CLOSED_SET -> Intent(context, EssayCorrectActivity::class.java).apply {
            json.opt("extraData")?.let { putExtra("extraData", it.toString()) }
        }
        else -> Intent(context, HomeworkActivity::class.java).apply {
            putExtra("mode", HomeworkActivity.Mode.UPLOAD)
            if (json.has("imageLimit")) putExtra("imageLimit", json.optInt("imageLimit"))
        }
    }
    launcher.launch(intent)
}
