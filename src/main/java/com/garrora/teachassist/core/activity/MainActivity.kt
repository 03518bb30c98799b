/*
 * Hosts the app's web front end in a full-screen X5 web view and serves the native features the
 * page calls over a JS bridge. onCreate builds the layout, prepares permission requesters,
 * registers the bridge handlers and then loads the start URL. Page requests for camera, gallery,
 * files, audio recording, sharing and logout arrive through the handlers or the chrome client;
 * results go back through callbacks or webView.callHandler. MainViewModel holds the pending
 * file-chooser state and handles the picker results. EventBus delivers late share results between
 * onStart and onStop, and onDestroy releases the view model, preloader, audio focus, recorder and
 * web view.
 */
package com.garrora.teachassist.core.activity

import android.Manifest
import android.content.Intent
import android.graphics.Rect
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.garrora.teachassist.R
import com.google.gson.Gson
import com.garrora.teachassist.core.bean.ShareBean
import com.garrora.teachassist.core.bean.ShareResult
import com.garrora.teachassist.core.constants.getUrl
import com.garrora.teachassist.core.dialog.CommonAlertDialog
import com.garrora.teachassist.core.dialog.SourceChooseDialog
import com.garrora.teachassist.jsInterface.FileDownloadJsInterface
import com.garrora.teachassist.core.utils.AudioFocusManager
import com.garrora.teachassist.core.utils.CookieUtils
import com.garrora.teachassist.core.utils.DeviceUtils
import com.garrora.teachassist.core.utils.EnhancedAudioRecorder
import com.garrora.teachassist.core.utils.Logger
import com.garrora.teachassist.core.utils.PermissionManager
import com.garrora.teachassist.core.utils.WXShareApi
import com.garrora.teachassist.core.utils.WebUtils
import com.garrora.teachassist.core.utils.WebViewPreloader
import com.garrora.teachassist.core.utils.createTempImageFile
import com.garrora.teachassist.core.viewmodel.MainViewModel
import com.garrora.teachassist.web.X5JsWebView
import com.garrora.teachassist.web.interfaces.BridgeHandler
import com.garrora.teachassist.web.interfaces.CallBackFunction
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.huawei.hms.ads.identifier.AdvertisingIdClient
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Top-level, so callers share this size without needing an activity instance.
 */
const val AUDIO_BUFFER_SIZE: Int = 3200

class MainActivity: AppCompatActivity() {

    val TAG = "MainActivity"
    private lateinit var mainViewModel: MainViewModel
    private lateinit var webView: X5JsWebView

    private var errorLayout: View? = null
    private var rootLayout: FrameLayout? = null

    /**
     * Set to false by a main-frame load error so that the next onPageFinished leaves the error
     * page showing; that callback then resets it to true for the following load.
     */
    private var isPageLoadSuccess = true

    /**
     * Lazy because converting dp to pixels needs the activity's resources, which are not ready
     * while fields are initialised; for example, 20 dp becomes 60 px at density 3.
     */
    private val padding20: Int by lazy {
        DeviceUtils.dip2px(this, 20f)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DeviceUtils.setStatusBarFullTransparent(this)
        DeviceUtils.changeStatusIconColor(true, this)
        // A preloaded web view is reused when the preloader has one, and a new one is built only
        // when it returns null. CookieUtils gets whichever instance ends up in use.
        WebViewPreloader.getInstance().getPreloadedWebView()?.let {
            webView = it
        } ?: run {
            webView = X5JsWebView(this)
        }
        CookieUtils.setWebView(webView)
        rootLayout = FrameLayout(this).apply {
            id = android.R.id.content
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        // The root FrameLayout takes the content id and becomes the content view; the web view
        // fills it, and showErrorPage later stacks the error layout on top of it.
        setContentView(rootLayout)
        rootLayout?.addView(
            webView,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        // The view model must exist before setupWebView, because setWebViewInterface and the
        // chrome client pass it on or call it.
        mainViewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        // 初始化权限申请
        initPermission()
        setupWebView()
        controlKeyboardLayout()
    }

    /**
     *     初始化权限申请模块
     */
    private fun initPermission() {
        // Each requester is built only if its permission is missing at creation time; if the
        // permission is already held, the builder stays null and the matching launch or bridge
        // call goes straight ahead.
        if (!PermissionManager.hasPermission(this, Manifest.permission.CAMERA)) {
            cameraBuilder =
                PermissionManager.with(this).addPermission(Manifest.permission.CAMERA)
                    .setCallback { allGranted, grantedList, deniedList ->
                        if (allGranted) {
                            launchCamera()
                        }
                    } // 设置跳转到设置页面对话框
                    .setSettingsDialog { dialog, which ->
                        Toast.makeText(
                            this, getString(R.string.open_camera_permission),
                            Toast.LENGTH_LONG
                        ).show()
                    }
        }

        if (!PermissionManager.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            galleryBuilder =
                PermissionManager.with(this).addPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .setCallback { allGranted, grantedList, deniedList ->
                        if (allGranted) {
                            launchGallery()
                        }
                    } // 设置跳转到设置页面对话框
                    .setSettingsDialog { dialog, which ->
                        Toast.makeText(
                            this, getString(R.string.open_read_write_permission),
                            Toast.LENGTH_LONG
                        ).show()
                    }

            // Gallery and file picking ask for the same permission but use separate builders, so a
            // grant reopens the picker the user asked for.
            fileBuilder =
                PermissionManager.with(this).addPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .setCallback { allGranted, grantedList, deniedList ->
                        if (allGranted) {
                            launchFilePicker()
                        }
                    } // 设置跳转到设置页面对话框
                    .setSettingsDialog { dialog, which ->
                        Toast.makeText(
                            this, R.string.open_read_write_permission,
                            Toast.LENGTH_LONG
                        ).show()
                    }
        }

        if (!PermissionManager.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            audioBuilder =
                PermissionManager.with(this).addPermission(Manifest.permission.RECORD_AUDIO)
                    .setCallback { allGranted, grantedList, deniedList ->
                        audioCallback?.let {
                            Logger.d(TAG, "获取到录音权限")
                            callbackAudioResult(it, allGranted)
                        }
                        audioCallback = null
                    } // 设置跳转到设置页面对话框
                    .setSettingsDialog { dialog, which ->
                        Toast.makeText(
                            this, getString(R.string.open_audio_permission),
                            Toast.LENGTH_LONG
                        ).show()
                    }

        }
    }


    private fun registerJSHandler() {
        // Logout only clears and flushes the cookie store; no reply is sent to the page.
        webView.registerHandler("logout", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                Log.d(TAG, "logout")
                CookieManager.getInstance().removeAllCookies(null)
                CookieManager.getInstance().flush()
            }
        })

        webView.registerHandler("getRecordAudio", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                // 判断是否获取了麦克风权限
                if (audioBuilder != null && !PermissionManager.hasPermission(
                        this@MainActivity,
                        Manifest.permission.RECORD_AUDIO
                    )
                ) {
                    // 没有录音权限就去获取
                    Logger.d(TAG, "无录音权限去获取")
                    audioCallback = function
                    audioBuilder?.request()
                } else {
                    // 有录音权限就回调
                    callbackAudioResult(function, true)
                }
            }
        })
        webView.registerHandler("startRecorder", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                // Recording starts only if audio focus is granted; otherwise the page gets no
                // reply. The recorder is created on first use, and a start result of 0 is sent as
                // "1000" while any other value is sent as "1105".
                if (requestAudioFocus()) {
                    initRecorder()
                    recorder?.smartStartRecording()?.let {
                        function.onCallBack(if (it == 0) "1000" else "1105")
                    }
                }
            }
        })
        webView.registerHandler("stopRecorder", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                Logger.d("stopRecorder")
                // Pausing keeps the recorder so a later startRecorder reuses it; no reply is sent
                // to the page.
                recorder?.pauseRecording()
            }
        })
        webView.registerHandler("shareToWechat", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                // The share payload is parsed from the bridge data; a type of 2 is passed to the
                // share calls as true and any other type as false.
                val shareBean = Gson().fromJson(data, ShareBean::class.java)

                lifecycleScope.launch {
                    var res = 0
                    if (shareBean.onlyImage) {
                        //分享为纯图片
                        res = WXShareApi.sharePhoto(
                            this@MainActivity,
                            shareBean.link,
                            shareBean.type == 2
                        )
                    } else {
                        res = WXShareApi.shareUrl(
                            this@MainActivity,
                            shareBean.link,
                            shareBean.title,
                            shareBean.desc,
                            shareBean.type == 2
                        )
                    }
                    // Only a non-zero share result is sent back here; a result that arrives later
                    // reaches the page through onShareResult.
                    if (res != 0) {
                        // 分享返回值
                        val result = Gson().toJson(ShareResult(res))
                        webView.callHandler("shareResult", result, null)
                    }
                }
            }
        })
    }

    private fun setWebViewInterface() {
        // 添加JavaScript接口
        webView.addJavascriptInterface(
            FileDownloadJsInterface(this, mainViewModel),
            "NativeFile"
        )
    }

    private fun setupWebView() {
        webView.apply {
            settings.apply {
                setJavaScriptEnabled(true)
                domStorageEnabled = true
                loadWithOverviewMode = true
                useWideViewPort = true
                setSupportZoom(true)
            }

            // Handlers and the JavaScript interface are registered before loadUrl, so the page can
            // call them from its first load.
            setWebViewClientProxy(createWebViewClient())

            // 设置WebChromeClient以处理文件选择
            setWebChromeClient(createChromeClient())
            // 注册所有 handler
            registerJSHandler()
            setWebViewInterface()
            // 加载 url
            loadUrl(createUrl())
        }
    }

    private var lastKeyboardHeight = 0
    /**
     * Tracks the gap between the root's height and the bottom of the visible window frame to
     * detect the soft keyboard. Example: root height 2000 and visible bottom 1200 give 800 + 60 =
     * 860; when the keyboard closes and the bottom returns to 2000, the value is 60.
     */
    private fun controlKeyboardLayout() {
        rootLayout?.let {
            it.viewTreeObserver.addOnGlobalLayoutListener {
                val rect = Rect()
                it.getWindowVisibleDisplayFrame(rect)
                val screenHeight = it.height
                val keypadHeight = screenHeight - rect.bottom + padding20


                // Changes of 30 px or less are ignored as layout noise. A larger change is stored,
                // and if the new height is at most 15% of the root's height (300 for 2000) the
                // page is told the keyboard closed; the first layout from 0 to 60 also sends this
                // once.
                when (abs(lastKeyboardHeight - keypadHeight) > 30) {
                    true -> {
                        // 键盘收起
                        if (!(keypadHeight > screenHeight * 0.15)) {
                            webView.callHandler("keyboardClose", "", null)
                        }
                        lastKeyboardHeight = keypadHeight
                    }

                    false -> {}
                }

            }
        }

    }

    /**
     * Yields for example "<base>?statusBarH=72&os=android&version=2.0.0", so the page can pad its
     * layout below the transparent status bar.
     */
    private fun createUrl(): String {
        return "${getUrl()}?statusBarH=${
            DeviceUtils.getStatusBarHeight(this)
        }&os=android&version=2.0.0"
    }

    private fun createWebViewClient(): WebViewClient {
        return object : WebViewClient() {
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Only main-frame failures switch to the error page; failed sub-resources such as
                // images leave the page visible.
                if(request?.isForMainFrame == true) {
                    isPageLoadSuccess = false
                    showErrorPage()
                }
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
            }
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if(isPageLoadSuccess) hideErrorPage()
                isPageLoadSuccess = true
                // Called after every finished load, but loadOaid returns at once after its first
                // success.
                loadOaid()
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // A null request gives the string "null", which matches no prefix and falls
                // through to the final return.
                val url = request?.url.toString()

                // 处理支付宝 scheme
                if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                    } catch (e: Exception) {
                        Toast.makeText(this@MainActivity, "未检测到支付宝客户端，请安装后重试", Toast.LENGTH_LONG)
                            .show()
                    }
                    return true
                }

                // 处理普通 http/https URL
                if (url.startsWith("http") || url.startsWith("https")) {
                    view!!.loadUrl(url)
                    return true
                }

                // 其他 scheme 不处理
                return true
            }

        }
    }



    private fun createChromeClient(): WebChromeClient {
        return object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // The source dialog's choice selects the launcher; any other value clears the
                // pending chooser state in the view model.
                val callback = { type: Int ->
                    when (type) {
                        SourceChooseDialog.CAMERA -> launchCamera()
                        SourceChooseDialog.GALLERY -> launchGallery()
                        SourceChooseDialog.FILE -> launchFilePicker()
                        else -> mainViewModel.clear()
                    }
                }
                SourceChooseDialog(this@MainActivity, callback).show()
                // The file callback and params are stored right after the dialog is shown; the
                // picker only starts when the user chooses, so they are in place before any result
                // comes back. Returning true tells the web view the app owns the callback.
                mainViewModel.setFileChooserParams(filePathCallback, fileChooserParams)
                return true
            }
        }
    }


    private fun launchCamera() {
        if (PermissionManager.hasPermission(this, Manifest.permission.CAMERA)) {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                // The camera writes the photo to this content URI, given by FileProvider with the
                // authority "<package>.fileprovider". The URI is stored in the view model so the
                // result handler can find the image.
                val tempUri = createTempImageFile(this@MainActivity).let {
                    FileProvider.getUriForFile(
                        this@MainActivity,
                        "${applicationContext.packageName}.fileprovider",
                        it
                    )
                }
                putExtra(MediaStore.EXTRA_OUTPUT, tempUri)
                mainViewModel.setTempCameraUri(tempUri)
            }
            startForResult.launch(intent)
        } else {
            // Without the permission, the user sees an explanation first, and the system request
            // only runs after they accept.
            showPermissionDialog(R.string.camera_permission_des) {
                cameraBuilder?.request()
            }
        }
    }

    private fun launchGallery() {
        if (checkStoragePermission())
            Intent(Intent.ACTION_GET_CONTENT).apply {
                type = "image/*"
                addCategory(Intent.CATEGORY_OPENABLE)
            }.also { startForResult.launch(it) }
        else showPermissionDialog(R.string.storage_permission_des) {
            galleryBuilder?.request()
        }
    }

    private fun launchFilePicker() {
        if (checkStoragePermission()) {
            Intent(Intent.ACTION_GET_CONTENT).apply {
                type = "application/*"
                addCategory(Intent.CATEGORY_OPENABLE)
                putExtra(
                    Intent.EXTRA_MIME_TYPES,
                    mainViewModel.getMimeTypeFilter().toTypedArray()
                )
            }.also { startForResult.launch(it) }
        } else {
            // Unlike the camera and gallery, no explanation dialog comes before this request.
            fileBuilder?.request()
        }
    }


    /**
     * On Android 10 (Q) and later this returns true without a check, since ACTION_GET_CONTENT goes
     * through the system picker there.
     */
    private fun checkStoragePermission(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
                PermissionManager.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)

    /**
     * The dialog can't be cancelled, so the user must pick one button; rejecting clears the
     * pending chooser state in the view model.
     */
    private fun showPermissionDialog(resId: Int, okCallback: () -> Unit) {
        CommonAlertDialog.Builder()
            .setTitle(getString(R.string.enable_permission))
            .setMessage(getString(resId))
            .setNegativeButton(getString(R.string.reject)) { mainViewModel.clear() }
            .setPositiveButton(getString(R.string.accept_and_go_on)) { okCallback() }
            .setCancelable(false)
            .build()
            .show(supportFragmentManager, "")
    }

    private fun showErrorPage() {
        // The error layout is inflated and added once, then only toggled; the retry button reloads
        // the page and hides the overlay.
        if (errorLayout == null) {
            errorLayout = layoutInflater.inflate(R.layout.layout_error_page, rootLayout, false)
            errorLayout?.findViewById<Button>(R.id.btn_retry)?.setOnClickListener {
                webView.reload()
                hideErrorPage()
            }
            // 添加到根布局，覆盖在 webview 之上
            rootLayout?.addView(
                errorLayout, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
        }
        errorLayout?.visibility = View.VISIBLE
        webView.visibility = View.GONE
    }

    private fun hideErrorPage() {
        errorLayout?.visibility = View.GONE
        // The web view is shown again after 500 ms, not at once, while the overlay is hidden
        // straight away.
        webView.postDelayed({
            webView.visibility = View.VISIBLE
        }, 500)
    }


    private var isOaidLoaded: Boolean = false
    /**
     * Runs the advertising-identifier lookup on the IO dispatcher and sends {"oaid": id, "type":
     * brand} to the page's oaIdTransfer handler. JSONObject.put returns the same object, so the
     * try block yields the JSON. Any exception yields null, and the launch returns without setting
     * isOaidLoaded, so the next finished page tries again.
     */
    private fun loadOaid() {
        if (isOaidLoaded) return
        Log.d(TAG, "load oaid")
        lifecycleScope.launch {
            val json = withContext(Dispatchers.IO) {
                try {
                    val advertisingIdInfo = JSONObject()
                    advertisingIdInfo.put(
                        "oaid",
                        AdvertisingIdClient.getAdvertisingIdInfo(applicationContext).id
                    )
                    advertisingIdInfo.put("type", Build.BRAND)
                } catch (e: Exception) {
                    Log.d(TAG, "getAdvertisingIdInfo Exception: " + e)
                    null
                }
            } ?: return@launch
            webView.callHandler("oaIdTransfer", json.toString(), null)
            isOaidLoaded = true
        }
    }

    /**
     * The reply is always a one-key JSON object, e.g. {"audioPermission":false} when the
     * permission is refused.
     */
    private fun callbackAudioResult(function: CallBackFunction, allGranted: Boolean) {
        val resultData = JSONObject().apply {
            put("audioPermission", allGranted)
        }
        function.onCallBack(resultData.toString())
    }

    // 录音器
    private var recorder: EnhancedAudioRecorder? = null
    /**
     * The recorder is built once, with AUDIO_BUFFER_SIZE as its buffer size. Each chunk of audio
     * data is turned into JSON with Gson and passed to the page's setRecordData handler.
     */
    private fun initRecorder() {
        if (recorder == null) {
            recorder = EnhancedAudioRecorder.Builder(this@MainActivity)
                .setConfig(
                    EnhancedAudioRecorder.AudioConfig(
                        bufferSize = AUDIO_BUFFER_SIZE
                    )
                )
                .setDataCallback { audioData ->
                    val result = Gson().toJson(audioData)
                    webView.callHandler("setRecordData", result, null)
                }
                .setErrorCallback {
                    // 错误处理 todo
                    Logger.d("audioError")
                }
                .build()
        }
    }

    // 回调暂时没用
    private fun requestAudioFocus(): Boolean {
        // The return value is what gates startRecorder; the focus-change listener only logs.
        return audioFocusManager.requestAudioFocus { focusChange ->
            when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN -> Logger.d("获得音频焦点")
                AudioManager.AUDIOFOCUS_LOSS -> Logger.d("永久失去音频焦点")
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> Logger.d("短暂失去音频焦点")
            }
        }
    }

    /**
     * Back navigation moves through the web view's history first and closes the activity only when
     * there is no earlier page.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }


    // 正式回调
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onShareResult(event: ShareResult) {
        val result = Gson().toJson(event)
        webView.callHandler("shareResult", result, null)
        EventBus.getDefault().removeStickyEvent(event)
    }

    override fun onStart() {
        super.onStart()
        Logger.d(TAG, "onStart")
        // Registration here is paired with unregister in onStop, so events are received only while
        // the activity is visible.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        Logger.d(TAG, "onStop")
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        // Pending state and the preloader are cleared, audio focus and the recorder are released,
        // and then the web view is released, all before super.onDestroy.
        mainViewModel.clear()
        WebViewPreloader.getInstance().also {
            it.clear()
        }
        audioFocusManager.releaseAudioFocus() // 释放音频焦点
        recorder?.release()
        WebUtils.releaseWebView(webView, true)
        super.onDestroy()
    }

    // 音频处理
    private val audioFocusManager: AudioFocusManager by lazy {
        AudioFocusManager(this)
    }

    // 权限请求结果接收器
    private var audioBuilder: PermissionManager.Builder? = null
    private var audioCallback: CallBackFunction? = null
    private var cameraBuilder: PermissionManager.Builder? = null
    private var fileBuilder: PermissionManager.Builder? = null
    private var galleryBuilder: PermissionManager.Builder? = null

    /**
     * Registered as a property initialiser, so it exists before the activity is started, as the
     * result API requires. The camera, gallery and file pickers all share it, and the view model
     * handles every result.
     */
    private val startForResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> mainViewModel.handleActivityResult(result) }
}
