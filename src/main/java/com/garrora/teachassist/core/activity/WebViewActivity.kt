/*
 * Shows a web page in a WebView and links it to native features through named JavaScript bridge
 * handlers: mini-program sharing, photo capture, phone-number lookup, quick login and closing the
 * page. The URL, toolbar flag and caller code `from` arrive as intent extras set by the companion
 * launch helpers. Photo capture is a round trip: a handler stores the page's request in
 * pendingTakePhotoData and starts the camera flow through homeworkLauncher, and the launcher
 * callback rebuilds a correction URL from the returned images and that stored request. Share
 * results posted on EventBus are forwarded to the page between onStart and onStop, and closing or
 * backing out sets an activity result chosen by `from`.
 */
package com.garrora.teachassist.core.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.garrora.teachassist.core.bean.ShareResult
import com.garrora.teachassist.core.bean.WxShareMiniProjectBean
import com.garrora.teachassist.core.constants.getUrl
import com.garrora.teachassist.core.databinding.ActivityWebViewBinding
import com.garrora.teachassist.core.repository.LoginRepository
import com.garrora.teachassist.core.utils.DeviceUtils
import com.garrora.teachassist.core.utils.Logger
import com.garrora.teachassist.core.utils.WXShareApi
import com.garrora.teachassist.core.utils.gotoTakePhoto
import com.garrora.teachassist.web.interfaces.BridgeHandler
import com.garrora.teachassist.web.interfaces.CallBackFunction
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class WebViewActivity : AppCompatActivity() {
    private lateinit var binding: ActivityWebViewBinding

    companion object {
        /**
         * Caller codes passed as `from`; closePage and onBackPressed use them to decide which
         * result, if any, goes back to the caller.
         */
        const val FROM_HOMEWORK_CORRECTION = 1
        const val FROM_ESSAY_CORRECT = 3
        const val FROM_HOMEWORK_HISTORY = 2
        const val RESULT_DATA = "result_data"
        const val FROM_XIAOEKNOW = 4
        private const val KEY_URL = "url"
        private const val KEY_NEED_TOOLBAR = "needToolBar"
        private const val KEY_FROM = "from"



        // 普通启动
        fun openUrl(
            context: Context,
            url: String,
            needShowToolBar: Boolean = true,
            from: Int? = null
        ) {
            // When `from` is null the extra is not written, so onCreate reads the default of -1
            // and no caller-specific result is set.
            Logger.d("openUrl:${url}")
            val intent = Intent(context, WebViewActivity::class.java).apply {
                putExtra(KEY_URL, url)
                if (from != null) {
                    putExtra(KEY_FROM, from)
                }
                putExtra(KEY_NEED_TOOLBAR, needShowToolBar)
            }
            context.startActivity(intent)
        }

        // 带返回结果启动
        fun openUrlForResult(
            context: Context,
            url: String,
            needShowToolBar: Boolean = true,
            from: Int,
            launcher: ActivityResultLauncher<Intent>
        ) {
            // Here `from` is required, because the result this launch waits for depends on it.
            Logger.d("openUrlForResult:${url}")
            val intent = Intent(context, WebViewActivity::class.java).apply {
                putExtra(KEY_URL, url)
                putExtra(KEY_FROM, from)
                putExtra(KEY_NEED_TOOLBAR, needShowToolBar)
            }
            launcher.launch(intent)
        }

    }
    /**
     * Holds -1 unless a caller code was passed; it is read only by onBackPressed.
     */
    private var from = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DeviceUtils.setStatusBarFullTransparent(this)
        DeviceUtils.changeStatusIconColor(true, this)
        binding = ActivityWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        from = intent.getIntExtra(KEY_FROM, -1)

        // 设置ToolBar
        if (intent.getBooleanExtra(KEY_NEED_TOOLBAR, true)) {
            setSupportActionBar(binding.toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowTitleEnabled(false)
            binding.toolbar.setNavigationOnClickListener {
                onBackPressed()
            }
        } else {
            // With no toolbar the view is removed from the layout rather than hidden, so it takes
            // no space.
            binding.root.removeView(binding.toolbar)
        }

        // Handlers are registered before the page starts loading, so the page's first calls find
        // them.
        setupWebView()

        // The takeQesPicture handler needs this launcher, so it must be set before the page calls
        // that handler; registerForActivityResult also has to run before the activity is started,
        // which onCreate satisfies.
        homeworkLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == RESULT_OK) {
                    val data = result.data
                    // If the picker returns no list, Gson writes the JSON text null, so the page
                    // still gets an imageUrls parameter.
                    val photoList: ArrayList<String>? =
                        data?.getStringArrayListExtra("result_image_list")
                    Logger.d("pending take photo data:${pendingTakePhotoData}")
                    // Example: a list of one entry a.jpg becomes imageUrls=%5B%22a.jpg%22%5D, the
                    // encoded form of the JSON array.
                    val reloadUrl = StringBuilder(
                        "${getUrl()}/correct/index?os=android&version=2.00.22&imageUrls=" + Uri.encode(Gson().toJson(photoList))
                    )

                    // Example: stored data {"fromPath":"/x","imageIndex":2} appends
                    // &fromPath=%2Fx&imageIndex=2; keys the request lacks are left out.
                    pendingTakePhotoData?.let { data ->
                        try {
                            // If the stored text is not valid JSON, the exception is swallowed and
                            // the bare imageUrls URL is loaded.
                            val jsonObject = JSONObject(data)
                            if (jsonObject.has("fromPath")) {
                                reloadUrl.append("&fromPath=${Uri.encode(jsonObject.optString("fromPath"))}")
                            }
                            if (jsonObject.has("imageIndex")) {
                                reloadUrl.append(
                                    "&imageIndex=${
                                        jsonObject.optInt(
                                            "imageIndex",
                                            -1
                                        )
                                    }"
                                )
                            }
                            if (jsonObject.has("extraData")) {
                                reloadUrl.append("&extraData=${Uri.encode(jsonObject.optJSONObject("extraData")?.toString())}")
                            }
                        } catch (e: Exception) {

                        }

                    }

                    Logger.d("reload:$reloadUrl")
                    binding.webView.loadUrl(reloadUrl.toString())
                    // Cleared only after a successful capture; if the user cancels, the old
                    // request stays until the next takeQesPicture call replaces it.
                    pendingTakePhotoData = null


                }
            }

    }


    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        binding.webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            setSupportZoom(true)
        }
        registerJSHandler()
        // If no URL was passed, the handlers stay registered but nothing is loaded.
        val url = intent.getStringExtra(KEY_URL) ?: return
        binding.webView.loadUrl(url)
    }

    private fun registerJSHandler() {
        // add function：shareMiniProgram
        binding.webView.registerHandler("shareMiniProgram", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                // The share call runs in lifecycleScope, so it is cancelled if the activity is
                // destroyed first.
                lifecycleScope.launch {
                    val errorCode: Int =
                        WXShareApi.shareWXMiniProgramObject(
                            this@WebViewActivity,
                            Gson().fromJson(data, WxShareMiniProjectBean::class.java)
                        )
                    // Only a nonzero code is reported here; a zero code sends nothing from this
                    // handler, and the page hears about that share only if a ShareResult is posted
                    // on EventBus and reaches onShareResult.
                    if (errorCode != 0) {
                        // 分享失败，记录日志
                        Logger.e("WXShareApi", "分享小程序失败，错误码: $errorCode")

                        val resultData = Gson().toJson(ShareResult(errorCode))
                        binding.webView.callHandler("shareResult", resultData, null)
                    }
                }

            }
        })

        binding.webView.registerHandler("takeQesPicture", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                // The activity finishes right after starting the camera screen, so this page is
                // not returned to.
                startActivity(Intent(this@WebViewActivity, TakePhotoActivity::class.java))
                finish()
            }
        })

        binding.webView.registerHandler("closePage", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                // 本方法会在页面关闭前调用，用于处理页面关闭时的逻辑
                // 获取 intent 中的 from 参数
                val from = intent.getIntExtra(KEY_FROM, -1)

                // Codes other than the ones listed set no result, so the caller sees the default
                // cancelled result.
                when (from) {
                    // 作业历史
                    FROM_HOMEWORK_HISTORY -> {
                        setResult(RESULT_OK)
                    }
                    // 作业批改
                    FROM_HOMEWORK_CORRECTION -> {
                        // For correction and essay callers a result is set only when the page
                        // passes data; with null data the caller also gets the cancelled default.
                        data?.let {
                            val returnIntent = Intent().apply {
                                putExtra(RESULT_DATA, data)
                            }
                            setResult(RESULT_OK, returnIntent)
                        }

                    }

                    // 作文批改
                    FROM_ESSAY_CORRECT -> {
                        data?.let {
                            Logger.d(data)
                            val returnIntent = Intent().apply {
                                putExtra(RESULT_DATA, data)
                            }
                            setResult(RESULT_OK, returnIntent)
                        }

                    }
                }

                finish()
            }
        })

        binding.webView.registerHandler("takeQesPicture", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                // The raw request is kept so the launcher callback can copy fromPath, imageIndex
                // and extraData into the reload URL.
                pendingTakePhotoData = data
                gotoTakePhoto(data, this@WebViewActivity, homeworkLauncher)
            }
        })

        binding.webView.registerHandler("getPhoneNum", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                // Each call creates a new LoginRepository and passes its callback value straight
                // back to the page.
                LoginRepository().getLoginPhone(this@WebViewActivity) {
                    function.onCallBack(it)
                }
            }
        })

        binding.webView.registerHandler("quickLogin", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                LoginRepository().quickLogin(this@WebViewActivity) {
                    function.onCallBack(it)
                }
            }
        })

    }

    // eventbus监听分享小程序结果回调
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onShareResult(shareResult: ShareResult) {
        // The event is sticky, so a result posted while this activity was stopped is delivered as
        // soon as onStart registers it.
        val resultData = Gson().toJson(shareResult)
        binding.webView.callHandler("shareResult", resultData, null)
        // Removing the sticky event after forwarding stops it from being delivered again on the
        // next onStart.
        EventBus.getDefault().removeStickyEvent(shareResult)
    }

    override fun onStart() {
        super.onStart()
        // Register and unregister are paired with onStart and onStop, so the subscriber is never
        // registered twice; EventBus throws if the same subscriber registers again.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onBackPressed() {
        // Back first walks the page's own history, and only leaves the activity when that history
        // is empty.
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            // Only the FROM_XIAOEKNOW caller gets RESULT_OK on back; every other caller keeps
            // whatever result was set before.
            if (from == FROM_XIAOEKNOW) {
                setResult(RESULT_OK)
            }
            super.onBackPressed()
        }
    }

    //拍照返回后重新加载web页面使用
    private var pendingTakePhotoData: String? = null
    /**
     * Both fields are set or cleared only on the main thread, by the bridge handler and by the
     * launcher callback.
     */
    private lateinit var homeworkLauncher: ActivityResultLauncher<Intent>
}
