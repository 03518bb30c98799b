/*
 * Runs a camera screen that collects homework photos. In UPLOAD mode the photos go back to the
 * caller; in CORRECT mode they are submitted for one student at a time within a chosen homework.
 * Photos come from CameraController through onTakePhoto or from the album launcher and are handed
 * to HomeworkViewModel, whose submitImageList sets the image limit, the thumbnail badge and the
 * tip text. The ViewModel's LiveData, observed in observerLiveData, swaps panels inside
 * binding.container through addOrUpdateView: homework selector, empty prompt, student status list
 * or invite tips. In CORRECT mode the steps are homework, then student, then capture, then submit,
 * which re-queries statuses. initData must call initPermission before setMode, because setMode
 * reads cameraBuilder to decide whether to query homework at once.
 */
package com.garrora.teachassist.core.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.garrora.teachassist.core.R
import com.garrora.teachassist.core.bean.ClassInfo
import com.garrora.teachassist.core.bean.CorrectionStatus
import com.garrora.teachassist.core.bean.HomeworkEntity
import com.garrora.teachassist.core.bean.ImageError
import com.garrora.teachassist.core.bean.StudentsCorrect
import com.garrora.teachassist.core.bean.TeacherInfo
import com.garrora.teachassist.core.bean.WxShareMiniProjectBean
import com.garrora.teachassist.core.camera.CameraController
import com.garrora.teachassist.core.camera.CameraListener
import com.garrora.teachassist.core.databinding.ActivityHomeworkBinding
import com.garrora.teachassist.core.dialog.ConfirmDialog
import com.garrora.teachassist.core.dialog.ImageErrorDialog
import com.garrora.teachassist.core.dialog.UploadSampleDialog
import com.garrora.teachassist.core.trace.SensorUtils
import com.garrora.teachassist.core.utils.DeviceUtils
import com.garrora.teachassist.core.utils.Logger
import com.garrora.teachassist.core.utils.PermissionManager
import com.garrora.teachassist.core.utils.WXShareApi
import com.garrora.teachassist.core.utils.openAlbumActivity
import com.garrora.teachassist.core.utils.openCreateHomework
import com.garrora.teachassist.core.utils.openHomeworkDetail
import com.garrora.teachassist.core.utils.openHomeworkList
import com.garrora.teachassist.core.utils.openShareRecordPage
import com.garrora.teachassist.core.viewmodel.HomeworkViewModel
import com.garrora.teachassist.core.widget.ClassInviteTipsView
import com.garrora.teachassist.core.widget.EmptyHomeworkView
import com.garrora.teachassist.core.widget.HomeworkSelectorView
import com.garrora.teachassist.core.widget.LoadMoreRecyclerView
import com.garrora.teachassist.core.widget.ReferenceLine
import com.garrora.teachassist.core.widget.StudentCorrectionStatusView

import kotlinx.coroutines.launch

/**
 * Implements CameraListener so CameraController can report photos, camera close and scene
 * brightness back to this activity.
 */
class HomeworkActivity : BaseVMActivity<ActivityHomeworkBinding, HomeworkViewModel>(), CameraListener, View.OnClickListener {

    /**
     * Log tag used when showNext loads the latest thumbnail.
     */
    private val TAG = "HomeworkActivity"

    // 相机控制器
    private var cameraController: CameraController? = null

    // 相册返回结果回调
    private var albumLauncher: ActivityResultLauncher<Intent>? = null
    
    // 创建作业返回结果回调
    private var createHomeworkLauncher: ActivityResultLauncher<Intent>? = null

    // 是否正在识别
    private var isRecognizing = false

    // 摄像头权限请求器
    private var cameraBuilder: PermissionManager.Builder? = null
    // 相册读取权限请求器
    private var storageBuilder: PermissionManager.Builder? = null
    
    // 存储权限授予后的回调（用于延迟打开相册）
    private var onStoragePermissionGranted: (() -> Unit)? = null
    
    // 标记是否正在等待邀请对话框显示
    private var isWaitingForInviteDialog: Boolean = false

    // 开灯闪烁时使用
    private var lightHintRunnable: Runnable? = null
    /**
     * Set only through toggleLight. It stops the darkness hint in onBrightnessCallback and chooses
     * the icon in syncLightViewsState.
     */
    private var isLightOn = false
    /**
     * True during the 800 ms window after a darkness hint starts; brightness callbacks are ignored
     * while it is set, so the hint does not restart on each one.
     */
    private var isTwinkling = false

    // 存储学生批改状态视图引用
    private var correctionStatusView: StudentCorrectionStatusView? = null
    // 存储邀请提示视图引用
    private var inviteTipsView: ClassInviteTipsView? = null
    // 存储选择作业视图引用
    private var homeworkSelectorView: HomeworkSelectorView? = null
    // 存储空作业视图引用
    private var emptyHomeworkView: EmptyHomeworkView? = null

    // 最大上传图片数量 - 默认 8 张（可通过 Intent 参数 imageLimit 配置）
    private val DEFAULT_MAX_LIMIT_IMAGE_SIZE = 8
    /**
     * Upper bound on submitImageList size, checked before each shot and used to size the album
     * picker; initData replaces it with the imageLimit extra, falling back to 8.
     */
    private var maxLimitImageSize = DEFAULT_MAX_LIMIT_IMAGE_SIZE

    /**
     * Starts as UPLOAD. Only setMode changes it, and setMode runs only when the launching intent
     * carries a mode extra.
     */
    private var currentMode = Mode.UPLOAD

    /**
     * Used by the base class to inflate the view binding.
     */
    override val bindingInflater: (LayoutInflater) -> ActivityHomeworkBinding = ActivityHomeworkBinding::inflate

    override fun getViewModelClass() = HomeworkViewModel::class.java

    /**
     * Runs setup in a fixed order: result launchers, permission requests, click listeners,
     * image-strip callbacks, then mode and image limit. The launchers are registered here because
     * registerForActivityResult must be called before the activity is started.
     */
    override fun initData(savedInstanceState: Bundle?) {
        // 在 Activity 创建时注册所有 ActivityResultLauncher
        albumLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // The album result carries the chosen paths under selected_images; a cancelled result
            // or a missing list changes nothing.
            if (it.resultCode == Activity.RESULT_OK) {
                val selectedImages = it.data?.getStringArrayListExtra("selected_images")
                selectedImages?.let { images ->
                    val imageUris = images.mapNotNull { path ->
                        // 将相册返回的路径字符串转换为 Uri，解析失败则跳过
                        try {
                            Uri.parse(path)
                        } catch (e: Exception) {
                            null
                        }
                    }
                    // An empty list after parsing is dropped, so the ViewModel receives only
                    // actual selections.
                    if (imageUris.isNotEmpty()) {
                        viewModel?.handleImageUri(this, imageUris)
                    }
                }
            }
        }

        // This launcher serves both the create page and the history list opened from tvHistory. A
        // result_data JSON selects the returned homework directly; an OK result without it only
        // refreshes the homework list.
        createHomeworkLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                val resultData = it.data?.getStringExtra("result_data")
                if (resultData != null) {
                    // 解析作业数据
                    handleCreateHomeworkResult(resultData)
                    // The history entry belongs to the selector panel, which
                    // handleCreateHomeworkResult has just detached.
                    binding.tvHistory.visibility = View.GONE
                } else {
                    // 刷新作业列表
                    viewModel?.queryHomeworkList()
                }
            }
        }

        // 初始化权限
        initPermission()

        // This activity is the listener for all ten views; onNoDoubleClick tells them apart by
        // view id.
        binding.ivShutter.setOnClickListener(this)
        binding.ivAlbum.setOnClickListener(this)
        binding.ivLight.setOnClickListener(this)
        binding.ivLightAbove.setOnClickListener(this)
        binding.ivBack.setOnClickListener(this)
        binding.btnNext.setOnClickListener(this)
        binding.requestPermission.setOnClickListener(this)
        binding.imageListLayout.setOnClickListener(this)
        binding.selectStu.setOnClickListener(this)
        binding.tvHistory.setOnClickListener(this)

        binding.referenceLine.changeStyle(ReferenceLine.Style.LINE, 0)

        // 设置 DragSortImageView 的事件监听
        binding.imageSortLayout.apply {
            // Removes the image from both the strip and the ViewModel, so the two lists keep the
            // same length. showNext then refreshes the thumbnail and badge, or returns to the
            // default bar once the last image is gone.
            setOnItemDelete { item, index ->
                removeImage(index)
                // 从 ViewModel 中移除对应的图片
                viewModel?.removeSubmitImage(item)
                // 更新完列表后如果没有图片则隐藏视图
                if (imageList.isEmpty()) {
                    binding.imageSortLayout.visibility = View.GONE
                }
                showNext()
            }

            // The reordered list replaces the ViewModel's list, so the thumbnail (which shows the
            // last image) and the order later returned or submitted follow the drag.
            setOnOrderChanged {
                // 同步顺序到 ViewModel
                viewModel?.setSubmitImageList(it)
                showNext()
            }
        }

        SensorUtils.onCommonTrack("class_correct_show")
        // 设置页面模式
        intent.getSerializableExtra("mode")?.let {
            // The extra is cast straight to Mode. Without it setMode never runs: the mode stays
            // UPLOAD, but the title, frame box and sample dialog keep their layout state.
            setMode(it as Mode)
        }
        // 读取图片数量限制参数
        maxLimitImageSize = intent.getIntExtra("imageLimit", DEFAULT_MAX_LIMIT_IMAGE_SIZE)
    }

    /**
     * 初始化权限
     */
    private fun initPermission() {
        // 初始化摄像头权限
        if (!PermissionManager.hasPermission(this, Manifest.permission.CAMERA)) {
            // The builder exists only when camera access is missing, so a null cameraBuilder later
            // means access was already held at startup; the request is fired at once.
            cameraBuilder = PermissionManager
                .with(this)
                .addPermission(Manifest.permission.CAMERA)
                .setCallback { allGranted, _, _ ->
                    if (allGranted) {
                        // 隐藏权限提示页面
                        binding.permissionsLayout.visibility = View.GONE
                        // 初始化相机预览页面
                        initCameraPreview()
                        // 批改模式下查询作业列表
                        if (currentMode == Mode.CORRECT) {
                            // In CORRECT mode the homework query waits for camera access, so this
                            // callback makes the first query when access is granted from the
                            // dialog.
                            viewModel?.queryHomeworkList()
                        }
                    }
                }
                .setSettingsDialog { _, _ ->
                    // 提示用户手动到设置打开权限
                    Toast.makeText(this, getString(R.string.open_camera_permission), Toast.LENGTH_LONG).show()
                }
            cameraBuilder?.request()
        }

        // 初始化相册读取权限
        val storagePermissions = mutableListOf<String>()
        // Picks the media permissions by API level: 34 and up asks for both partial and full image
        // access, 33 for READ_MEDIA_IMAGES, older levels for READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            storagePermissions.add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
            storagePermissions.add(Manifest.permission.READ_MEDIA_IMAGES)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            storagePermissions.add(Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            storagePermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        // Unlike the camera request, this one is not fired now. storageBuilder is kept and
        // requested only from the album button, and a null value tells that button that access was
        // already held.
        if (!PermissionManager.hasPermissions(this, storagePermissions)) {
            storageBuilder = PermissionManager
                .with(this)
                .apply {
                    storagePermissions.forEach { perm ->
                        addPermission(perm)
                    }
                    // On API 34 and up the user may grant only selected photos, so either
                    // permission alone counts as success. The pending album action then runs once
                    // and is cleared so it cannot fire twice.
                    setCallback { allGranted, _, _ ->
                        val quickProceed = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            // 分片授权：只要包含其中之一，视为可继续
                            PermissionManager.hasPermission(this@HomeworkActivity, Manifest.permission.READ_MEDIA_IMAGES) ||
                                    PermissionManager.hasPermission(this@HomeworkActivity, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
                        } else {
                            allGranted
                        }
                        
                        if (allGranted || quickProceed) {
                            // 权限已授予，执行延迟的回调
                            onStoragePermissionGranted?.invoke()
                            onStoragePermissionGranted = null
                        } else {
                            Toast.makeText(this@HomeworkActivity, "需要存储权限才能选择相册图片", Toast.LENGTH_SHORT).show()
                        }
                    }
                    setSettingsDialog { _, _ ->
                        Toast.makeText(this@HomeworkActivity, "请在设置中开启存储权限", Toast.LENGTH_LONG).show()
                    }
                }
        }
    }


    /**
     * All observers are tied to this activity's lifecycle; if the ViewModel is null, nothing is
     * observed.
     */
    override fun observerLiveData() {
        viewModel?.apply {
            // 监听网络状态
            isLoading.observe(this@HomeworkActivity) {
                // Loading state from any ViewModel request toggles the shared loading indicator.
                if (it) showLoading() else hideLoading()
            }

            // 监听作业列表结果
            homeworkListResult.observe(this@HomeworkActivity) { result ->
                result?.let {
                    // An empty page means two things. During a search the selector stays, in
                    // compact mode with an empty list, so the search box remains usable. Otherwise
                    // the empty view with its create button replaces the selector.
                    if (it.list.isEmpty()) {
                        // 判断是否是搜索状态（有搜索关键词）
                        if (viewModel?.isSearchQuery == true) {
                            // 搜索状态下，显示 HomeworkSelectorView 并传递空列表
                            setupHomeworkSelectorView(it.list)
                            // hasMoreHomework decides whether the selector's footer keeps offering
                            // to load more.
                            homeworkSelectorView?.setHasMore(viewModel?.hasMoreHomework() ?: false)
                            // 设置为紧凑模式
                            homeworkSelectorView?.setCompactMode(true)
                        } else {
                            // 非搜索状态，显示空状态视图
                            setupEmptyHomeworkView()
                        }
                    } else {
                        // 展示作业选择列表
                        setupHomeworkSelectorView(it.list)
                        // 设置是否还有更多数据
                        homeworkSelectorView?.setHasMore(viewModel?.hasMoreHomework() ?: false)
                        // 设置为全屏模式
                        homeworkSelectorView?.setCompactMode(false)
                    }
                }
            }

            // 监听加载更多作业结果
            loadMoreResult.observe(this@HomeworkActivity) { result ->
                result?.let {
                    // A null result marks a failed page load and an empty list marks the end. Only
                    // a non-empty page is appended, after which hasMoreHomework sets the footer
                    // again.
                    if (it.list.isNotEmpty()) {
                        // 将新加载的作业添加到现有列表
                        homeworkSelectorView?.appendHomeworkList(it.list)
                        // 更新是否还有更多数据的状态
                        homeworkSelectorView?.setHasMore(viewModel?.hasMoreHomework() ?: false)
                    } else {
                        // 没有更多数据了
                        homeworkSelectorView?.setLoadMoreState(LoadMoreRecyclerView.LoadMoreState.NO_MORE)
                    }
                } ?: run {
                    // 加载失败
                    homeworkSelectorView?.setLoadMoreState(LoadMoreRecyclerView.LoadMoreState.ERROR)
                }
            }

            // 监听学生批改状态结果
            studentsCorrectStatusResult.observe(this@HomeworkActivity) { result ->
                result?.let {
                    // An empty student list shows the invite panel instead of the status panel,
                    // since there is nobody to pick.
                    if (it.students.isNotEmpty()) {
                        // 显示学生选择页面
                        setupCorrectionTabView(it.students)
                    } else {
                        // 显示邀请提示页面
                        setupInviteTipsView()
                    }
                }
            }

            // 监听图片识别结果
            ocrImageResult.observe(this@HomeworkActivity) { result ->
                // 无论成功失败，都要重置识别状态
                this@HomeworkActivity.isRecognizing = false
                
                // isRecognizing is cleared before branching, so the shutter works again after
                // either error dialog. Any other value, null included, counts as success and moves
                // to the post-capture bar.
                when (result) {
                    ImageError.ILLEGAL -> {
                        // 图片非法dialog
                        ImageErrorDialog(this@HomeworkActivity).apply {
                            setDialogType(ImageErrorDialog.DialogType.ILLEGAL)
                        }.show()
                    }
                    ImageError.UNRECOGNIZED -> {
                        // 识别失败dialog
                        ImageErrorDialog(this@HomeworkActivity).apply {
                            setDialogType(ImageErrorDialog.DialogType.OCR_FAIL)
                        }.show()
                    }
                    else -> { 
                        // 成功，继续处理
                        showNext()
                    }
                }
            }

            // 监听用户信息和班级信息，当两者都到达时触发弹窗
            userInfoResult.observe(this@HomeworkActivity) { _ ->
                checkAndShowInviteDialog(userInfoResult.value, classInfoResult.value)
            }
            // Both observers pass both current values, so whichever result arrives second finds
            // the pair complete. checkAndShowInviteDialog ignores the calls unless the invite
            // panel has set isWaitingForInviteDialog.
            classInfoResult.observe(this@HomeworkActivity) { _ ->
                checkAndShowInviteDialog(userInfoResult.value, classInfoResult.value)
            }
            
            // 监听邀请流程错误信息
            inviteErrorMsg.observe(this@HomeworkActivity) { errorMsg ->
                errorMsg?.let {
                    // 出错时重置标记
                    if (isWaitingForInviteDialog) {
                        // The error is shown only while an invite is pending. Clearing the flag
                        // stops later user or class updates from starting a share.
                        isWaitingForInviteDialog = false
                        Toast.makeText(this@HomeworkActivity, it, Toast.LENGTH_LONG).show()
                    }
                }
            }

            // 监听提交结果
            submitResult.observe(this@HomeworkActivity) { isSuccess ->
                if (isSuccess == true) {
                    // On success the statuses are fetched again, the bar returns to its default
                    // state and no student stays selected, so the next capture needs a new pick.
                    // False or null shows the failure toast and keeps the images.
                    viewModel?.queryStudentsCorrectStatus()
                    showDefault()
                    viewModel?.setCurrentSelectStudent(null)
                } else {
                    Toast.makeText(this@HomeworkActivity, R.string.submit_fail, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * 检查并显示班级邀请弹窗
     */
    private fun checkAndShowInviteDialog(userInfo: TeacherInfo?, classInfo: ClassInfo?) {
        // 使用标记位来处理异步情况：如果正在等待弹窗时收到响应，立即处理
        if (isWaitingForInviteDialog && userInfo != null && classInfo != null) {
            // 立即重置标记，避免重复处理
            isWaitingForInviteDialog = false
            
            // The flag was cleared before this launch, so a second observer call cannot share
            // twice. The class is looked up by classId in the teacher's own class list; if it is
            // absent, nothing is shared, and the panel must set the flag again before another try.
            lifecycleScope.launch {
                val teacherDetail = userInfo.schoolUserInfo.teacherDetail
                val targetClass = teacherDetail.classInfoList.find { it.classId == classInfo.classId }
                if (targetClass != null) {
                    // The title is formatted from teacher name, school name, and grade name joined
                    // with class name. The path carries inviteId, teacherName and gradeGroup as
                    // query values.
                    val wxShareMiniProjectBean = WxShareMiniProjectBean(
                        "YOUR_WX_APP_ID",
                        "YOUR_MINI_PROGRAM_ID",
                        "/subpackages/campus-account/pages/sharetext/index?inviteId=${classInfo.inviteId}&teacherName=${teacherDetail.teacherName}&gradeGroup=${teacherDetail.gradeGroup}",
                        String.format(getString(R.string.invoke_title), teacherDetail.teacherName, teacherDetail.schoolName, targetClass.gradeName + targetClass.className),
                        "示例应用",
                        "https://static.demo-school.example/invite.jpg",
                        2,
                        "https://m.demo-school.example",
                    )
                    // Sharing runs inside the coroutine launched on lifecycleScope, after the bean
                    // is built.
                    WXShareApi.shareWXMiniProgramObject(this@HomeworkActivity, wxShareMiniProjectBean)
                }
            }
        } else if (isWaitingForInviteDialog && viewModel?.isLoading?.value != true) {
            // 正在等待弹窗且请求已结束（加载状态为false），交由 ViewModel 检查请求结果
            viewModel?.checkInviteRequestComplete()
        }
    }

    /**
     * Runs each time the screen returns, so access granted in system settings is picked up.
     * checkCameraPermission creates the controller if allowed, and then preview starts; without
     * access the controller stays null and startPreview is skipped. The torch is forced off on
     * each resume.
     */
    override fun onResume() {
        super.onResume()
        // 检查权限并初始化相机预览
        checkCameraPermission()
        // 启动预览
        cameraController?.startPreview()
        turnOffLight()
    }

    /**
     * Preview is stopped while the screen is not in the foreground and started again in onResume.
     */
    override fun onPause() {
        super.onPause()
        // 停止预览
        cameraController?.stopPreview()
    }

    /**
     * 检查并初始化相机权限和预览
     */
    private fun checkCameraPermission() {
        // The homework query here runs only while the permission screen is still showing, which
        // covers access granted outside the request callback. When the callback has already hidden
        // that screen, the query is not repeated.
        if (PermissionManager.hasPermission(this, Manifest.permission.CAMERA)) {
            // 权限已授予，隐藏权限提示页面
            initCameraPreview()
            if (binding.permissionsLayout.visibility == View.VISIBLE) {
                binding.permissionsLayout.visibility = View.GONE
                // 批改模式下查询作业列表
                if (currentMode == Mode.CORRECT) {
                    viewModel?.queryHomeworkList()
                }
            }
        } else {
            // 权限未授予，显示权限提示页面
            if (binding.permissionsLayout.visibility != View.VISIBLE) {
                // Without access the permission screen covers the preview, and its
                // requestPermission button asks again through cameraBuilder.
                binding.permissionsLayout.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 请求存储权限，并在授予权限后打开相册
     */
    private fun requestStoragePermission(remainingCount: Int) {
        // 保存回调，在权限授予后执行
        onStoragePermissionGranted = {
            albumLauncher?.let {
                // Runs only after access is granted. remainingCount was fixed at tap time, so it
                // reflects the images held then.
                openAlbumActivity(this, it, "multiple", remainingCount)
                SensorUtils.onCommonTrack("class_correct_album_click")
            }
        }
        // 请求权限
        storageBuilder?.request()
    }

    /**
     * Called from the permission callback and from each onResume. The null check keeps one
     * controller for the activity's life, released in onDestroy.
     */
    private fun initCameraPreview() {
        if (cameraController != null) {
            return
        }
        val previewView = binding.previewView
        cameraController = CameraController(previewView).apply {
            setFocusView(binding.viewFocus)
            setCameraListener(this@HomeworkActivity)
        }
    }

    /**
     * A null bitmap means the shot failed, so the shutter lock is released here; on success the
     * lock stays set until ocrImageResult arrives.
     */
    override fun onTakePhoto(bitmap: Bitmap?) {
        if (bitmap != null) {
            // 裁剪 bitmap：如果在 UPLOAD 模式且 FrameBoxView 可见，则按框内内容裁剪
            val finalBitmap = if (currentMode == Mode.UPLOAD && binding.frameBox.visibility == View.VISIBLE) {
                // Cropping applies only to the upload frame box, and a null result falls back to
                // the full photo. When the crop succeeds, the original may have been recycled, so
                // only the returned bitmap is used.
                cropBitmapByFrameBox(bitmap) ?: bitmap
            } else {
                bitmap
            }
            
            // The chosen bitmap goes to the ViewModel for compression; the ocrImageResult observer
            // handles the outcome.
            viewModel?.compressBitmap(this@HomeworkActivity, finalBitmap)
        } else {
            // 拍照失败，重置识别状态
            this@HomeworkActivity.isRecognizing = false
        }
    }

    /**
     * 根据 FrameBoxView 在屏幕中的位置裁剪 bitmap
     * 将屏幕坐标映射到 bitmap 坐标，然后进行裁剪
     */
    private fun cropBitmapByFrameBox(bitmap: Bitmap): Bitmap? {
        // Maps the frame box onto the photo by scaling each axis by photo size over preview size.
        // Example: preview 1080×1920 and photo 2160×3840 give a scale of 2, so a box at 100,300
        // relative to the preview and 880×600 in size crops 1760×1200 at 200,600.
        try {
            val previewView = binding.previewView
            val frameBoxView = binding.frameBox
            
            // 检查视图尺寸
            if (previewView.width == 0 || previewView.height == 0 || 
                frameBoxView.width == 0 || frameBoxView.height == 0) {
                // Zero sizes mean layout has not happened yet. Returning null keeps the full photo
                // and avoids dividing by zero in the scale below.
                return null
            }
            
            // 获取 FrameBoxView 在屏幕中的位置
            val frameBoxLocation = IntArray(2)
            frameBoxView.getLocationOnScreen(frameBoxLocation)
            
            // 获取 PreviewView 在屏幕中的位置（作为参考点）
            val previewLocation = IntArray(2)
            previewView.getLocationOnScreen(previewLocation)
            
            // 计算 FrameBoxView 相对于 PreviewView 的位置
            val frameBoxLeft = frameBoxLocation[0] - previewLocation[0]
            // Screen positions of both views are subtracted so the box is measured from the
            // preview's top-left corner, the same origin as the photo.
            val frameBoxTop = frameBoxLocation[1] - previewLocation[1]
            val frameBoxWidth = frameBoxView.width
            val frameBoxHeight = frameBoxView.height
            
            // PreviewView 和 bitmap 的尺寸
            val previewViewWidth = previewView.width
            val previewViewHeight = previewView.height
            val bitmapWidth = bitmap.width
            val bitmapHeight = bitmap.height
            
            // 计算缩放比例（PreviewView 到 bitmap 的映射）
            val scaleX = bitmapWidth.toFloat() / previewViewWidth.toFloat()
            val scaleY = bitmapHeight.toFloat() / previewViewHeight.toFloat()
            
            // 将 FrameBoxView 的屏幕坐标映射到 bitmap 坐标
            val cropLeft = (frameBoxLeft * scaleX).toInt().coerceAtLeast(0).coerceAtMost(bitmapWidth - 1)
            // The origin is clamped into the bitmap, and the size is then capped by the room left
            // from it, so a box reaching past the edge is trimmed rather than rejected. For
            // example, a left of 2100 in a 2160-wide photo leaves at most 60 pixels.
            val cropTop = (frameBoxTop * scaleY).toInt().coerceAtLeast(0).coerceAtMost(bitmapHeight - 1)
            
            // 计算裁剪区域的宽度和高度
            val cropWidth = (frameBoxWidth * scaleX).toInt().coerceAtMost(bitmapWidth - cropLeft)
            val cropHeight = (frameBoxHeight * scaleY).toInt().coerceAtMost(bitmapHeight - cropTop)
            
            // 确保裁剪区域在 bitmap 范围内
            if (cropWidth <= 0 || cropHeight <= 0 || 
                cropLeft < 0 || cropTop < 0 || 
                cropLeft + cropWidth > bitmapWidth || 
                cropTop + cropHeight > bitmapHeight) {
                // Final guard so Bitmap.createBitmap, which throws for regions outside the source,
                // is called only with a region inside it.
                return null
            }
            
            // 使用 Bitmap.createBitmap 进行裁剪
            val croppedBitmap = Bitmap.createBitmap(
                bitmap,
                cropLeft,
                cropTop,
                cropWidth,
                cropHeight
            )
            
            // 如果原 bitmap 和裁剪后的不同，回收原 bitmap
            if (croppedBitmap != bitmap) {
                // createBitmap can return the source itself when the region covers it whole.
                // Recycling only in the other case keeps the returned bitmap usable.
                bitmap.recycle()
            }
            
            return croppedBitmap
        } catch (e: Exception) {
            // 如果裁剪失败，返回 null，使用原 bitmap
            e.printStackTrace()
            // Any failure falls back to the uncropped photo in onTakePhoto.
            return null
        }
    }

    override fun onCameraOpened() {
        // 相机打开成功回调
    }

    /**
     * The torch depends on the open camera, so its state and icons are reset when the camera
     * closes.
     */
    override fun onCameraClosed() {
        // 相机关闭回调
        turnOffLight()
    }

    override fun onCameraPreviewTouch() {
        // 相机预览触摸回调
    }

    /**
     * A dark callback shows the dark-scene tip and flashes the light icon to on for 800 ms, then
     * back to off. The Runnable is built once, and any pending run is removed before reposting so
     * only one is queued. Callbacks are ignored while the torch is on or a flash is running. A
     * bright callback restores the tip for the selected student, or the default tip when none is
     * selected.
     */
    override fun onBrightnessCallback(isDark: Boolean) {
        // 亮度回调
        if (isLightOn || isTwinkling) return
        if (isDark) {
            isTwinkling = true
            binding.tvLeanText.setText(R.string.camera_dark_tips)
            changeLightRes(true)

            // 定义开灯图标闪烁任务
            if (lightHintRunnable == null) {
                lightHintRunnable = Runnable {
                    isTwinkling = false
                    if (isLightOn) return@Runnable
                    changeLightRes(false)
                }
            }
            binding.root.removeCallbacks(lightHintRunnable)
            // The 800 ms delay is the length of the flash; isTwinkling stays true until the
            // Runnable runs.
            binding.root.postDelayed(lightHintRunnable, 800)
        } else {
            // 优化拍摄提示
            showTips(viewModel?.getCurrentSelectCorrect()?.name?:"")
            // An empty name makes showTips fall back to the mode's default text.
            changeLightRes(false)
        }
    }


    /**
     * Sets both light icons without touching isLightOn, so the darkness hint can show the on icon
     * while the torch is off.
     */
    private fun changeLightRes(isOn: Boolean) {
        val iconRes = if (isOn) R.drawable.ic_light_on else R.drawable.ic_light_off
        binding.ivLight.setImageResource(iconRes)
        binding.ivLightAbove.setImageResource(iconRes)
    }

    /**
     * 同步开灯按钮状态
     */
    private fun syncLightViewsState() {
        // Unlike changeLightRes, takes the icon from isLightOn. It is called after the bottom bar
        // swaps which light button is visible.
        val iconRes = if (isLightOn) R.drawable.ic_light_on else R.drawable.ic_light_off
        binding.ivLight.setImageResource(iconRes)
        binding.ivLightAbove.setImageResource(iconRes)
    }

    /**
     * ivAlbum's visibility serves as the layout flag. Visible means the default bar (album and
     * lower light button); gone means the post-capture bar (thumbnail, upper light button and next
     * button). The guard makes repeated calls do nothing.
     */
    private fun showDefault() {
        if (binding.ivAlbum.visibility == View.GONE) {
            binding.ivAlbum.visibility = View.VISIBLE
            binding.imageListLayout.visibility = View.GONE
            binding.ivLight.visibility = View.VISIBLE
            binding.ivLightAbove.visibility = View.GONE
            binding.btnNext.visibility = View.GONE
            if (binding.imageSortLayout.visibility == View.VISIBLE) binding.imageSortLayout.visibility = View.GONE
            syncLightViewsState()
            showTips("")
        }
    }

    /**
     * Switches to the post-capture bar if needed, then shows the last image in submitImageList
     * with a rounded crop and the list size on the badge. For example, three images show the third
     * with a badge of 3. An empty list sends it back to showDefault.
     */
    private fun showNext() {
        if (binding.ivAlbum.visibility == View.VISIBLE) {
            binding.ivAlbum.visibility = View.GONE
            binding.imageListLayout.visibility = View.VISIBLE
            binding.ivLight.visibility = View.GONE
            binding.ivLightAbove.visibility = View.VISIBLE
            binding.btnNext.visibility = View.VISIBLE
            syncLightViewsState()
        }

        val imgList = viewModel?.submitImageList
        if (!imgList.isNullOrEmpty()) {
            val lastImage = imgList.last()
            val imgSize = imgList.size
            Logger.d(TAG, "load image:$lastImage")
            Glide.with(this).load(lastImage)
                .apply(
                    RequestOptions().transform(
                        CenterCrop(), RoundedCorners(DeviceUtils.dip2px(this, 10f))
                    )
                )
                .into(binding.thumb)
            binding.badgeText.text = imgSize.toString()
        } else {
            showDefault()
        }
        if (currentMode == Mode.CORRECT) {
            // In CORRECT mode the label names the final step when isLastUnCorrectStudent holds,
            // otherwise the move to the next student; UPLOAD mode always offers the upload action.
            binding.btnNext.setText(if (viewModel?.isLastUnCorrectStudent() == true) R.string.complete_correct else R.string.next_student)
        } else {
            binding.btnNext.setText(R.string.goto_upload)
        }
    }

    override fun onNoDoubleClick(v: View?) {
        // 防抖
        when (v?.id) {
            R.id.iv_shutter -> {
                // 拍摄按钮
                if (this.isRecognizing) return
                // isRecognizing blocks further shots until a result returns. In CORRECT mode, a
                // tap with no student picked only fetches statuses, and their observer shows the
                // student panel.
                if (currentMode == Mode.CORRECT) {
                    // 单个改作业看下 submitImageList 限制总的图片数量
                    if (viewModel?.getCurrentSelectCorrect() == null) {
                        viewModel?.queryStudentsCorrectStatus() // 前面没有选中，弹窗显示数据
                    } else {
                        var totalSize = viewModel?.submitImageList?.size ?: 0
                        // The limit counts images already held. With a limit of 8 and 8 images
                        // held, the tap only shows the limit toast.
                        if (totalSize >= maxLimitImageSize) {
                            Toast.makeText(
                                this,
                                String.format(getString(R.string.correct_limit_tips), maxLimitImageSize),
                                Toast.LENGTH_SHORT
                            ).show()
                            return
                        }
                        // The lock is set only when a controller exists; without one takePicture
                        // is not called, so nothing would come back to clear it.
                        this.isRecognizing = cameraController != null
                        cameraController?.takePicture()
                        SensorUtils.onCommonTrack("class_correct_photo_click")
                    }
                } else {
                    // UPLOAD mode needs no student, so only the image limit is checked before
                    // shooting.
                    var totalSize = viewModel?.submitImageList?.size ?: 0
                    if (totalSize >= maxLimitImageSize) {
                        Toast.makeText(
                            this,
                            String.format(getString(R.string.correct_limit_tips), maxLimitImageSize),
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    this.isRecognizing = cameraController != null
                    cameraController?.takePicture()
                }
            }
            R.id.iv_light, R.id.iv_light_above -> {
                // 开关灯
                turnLightOn()
            }
            R.id.iv_album -> {
                // 相册 - 检查权限; the picker offers only the places left beside the images already held.
                val remainingCount = maxLimitImageSize - (viewModel?.submitImageList?.size ?: 0)
                // With a limit of 8 and 3 images held, the picker allows 5. A null storageBuilder
                // means access was already held when initPermission ran; otherwise the request
                // runs and the album opens from its callback.
                if (storageBuilder == null) {
                    // 权限已授予，直接打开相册
                    albumLauncher?.let {
                        openAlbumActivity(this, it, "multiple", remainingCount)
                        SensorUtils.onCommonTrack("class_correct_album_click")
                    }
                } else {
                    // 权限未授予，请求权限
                    requestStoragePermission(remainingCount)
                }
            }
            // Re-fires the camera request built in initPermission; the button sits on the
            // permission screen shown only while access is missing.
            R.id.requestPermission -> {
                // 重新请求摄像头权限
                cameraBuilder?.request()
            }
            R.id.ivBack -> {
                // 返回按钮
                if (viewModel?.submitImageList.isNullOrEmpty()) {
                    // Nothing captured means nothing to lose, so the screen closes without asking.
                    finish()
                    return
                }
                // In CORRECT mode, confirming discards this student's images and returns to the
                // student panel instead of leaving. In UPLOAD mode it discards the images and
                // finishes.
                if (currentMode == Mode.CORRECT) {
                    val name = viewModel?.getCurrentSelectCorrect()?.name?:""
                    ConfirmDialog.Builder()
                        .setMessage(String.format(getString(R.string.homework_not_submitted_tips), name))
                        .setConfirmButton {
                            viewModel?.clearSubmitImages()
                            viewModel?.setCurrentSelectStudent(null)
                            showStudentSelectView()
                            showDefault()
                        }
                        .show(supportFragmentManager)
                } else {
                    ConfirmDialog.Builder()
                        .setMessage(getString(R.string.homework_not_upload_tips))
                        .setConfirmButton {
                            viewModel?.clearSubmitImages()
                            finish()
                        }
                        .show(supportFragmentManager)
                }
            }
            R.id.share -> {
                openShareRecordPage(this)
            }
            // In UPLOAD mode the images go back to the caller under RESULT_IMAGE_LIST, with
            // pageFrom set to homework. In CORRECT mode the outcome of submit arrives through the
            // submitResult observer.
            R.id.btnNext -> {
                // 下一个按钮
                if (currentMode == Mode.CORRECT) {
                    // 批改模式：直接提交
                    viewModel?.submit()
                } else {
                    // 将拍摄的图片作为结果返回
                    val currentList = viewModel?.submitImageList ?: emptyList()
                    val resultIntent = Intent()
                    resultIntent.putStringArrayListExtra(RESULT_IMAGE_LIST, ArrayList(currentList))
                    resultIntent.putExtra("pageFrom","homework")
                    setResult(RESULT_OK, resultIntent)
                    finish()
                }
            }
            // Toggles the sortable strip. The list is pushed in each time it opens, so it matches
            // images added since it was last shown.
            R.id.imageListLayout -> {
                // 图片列表布局
                if (binding.imageSortLayout.visibility == View.GONE) {
                    binding.imageSortLayout.visibility = View.VISIBLE
                    // 从 ViewModel 获取最新的图片列表并更新 DragSortImageView
                    viewModel?.submitImageList?.let {
                        binding.imageSortLayout.setImageList(it)
                    }
                } else {
                    binding.imageSortLayout.visibility = View.GONE
                }
            }
            // The student cannot be changed while images are held, so photos stay with the student
            // they were taken for.
            R.id.selectStu -> {
                // 选择学生按钮
                if (!viewModel?.submitImageList.isNullOrEmpty()) return
                showStudentSelectView()
            }
            // The history list reports back through createHomeworkLauncher, handled like a created
            // homework.
            R.id.tvHistory -> {
                // 作业列表按钮
                openHomeworkList(this, createHomeworkLauncher)
            }
        }
    }

    /**
     * 关闭手电筒
     */
    private fun turnOffLight() {
        // Called from onResume and onCameraClosed; toggleLight makes it do nothing when the torch
        // is already off.
        toggleLight(false)
    }

    /**
     * 控制手电筒按钮
     */
    private fun turnLightOn() {
        // Flips the torch from its current isLightOn state; wired to both light buttons.
        toggleLight(!this.isLightOn)
    }

    /**
     * 切换手电筒状态的公共方法
     * @param targetState 目标状态，true 表示开灯，false 表示关灯
     */
    private fun toggleLight(targetState: Boolean) {
        // 只有当状态发生变化时才执行操作
        if (this.isLightOn != targetState) {
            // Acting only on a change keeps repeated off requests from reaching the camera again,
            // and keeps isLightOn matching what was last sent to the controller.
            this.isLightOn = targetState
            cameraController?.turnLightOn(targetState)
            val iconRes = if (targetState) R.drawable.ic_light_on else R.drawable.ic_light_off
            binding.ivLight.setImageResource(iconRes)
            binding.ivLightAbove.setImageResource(iconRes)
        }
    }

    /**
     * Returns whichever of the two light buttons the current bar shows.
     */
    private fun getCurLightView(): ImageView {
        return if (binding.ivLight.visibility == View.GONE) {
            binding.ivLightAbove
        } else {
            binding.ivLight
        }
    }

    /**
     * UPLOAD shows the frame box that onTakePhoto crops to, plus a sample dialog. CORRECT queries
     * homework at once only if camera access was held at startup; otherwise the camera grant
     * triggers the query.
     */
    private fun setMode(mode: Mode) {
        currentMode = mode
        when (mode) {
            Mode.UPLOAD -> {
                binding.typeName.setText(R.string.upload_homework_and_answer)
                // 展示取题框
                binding.frameBox.visibility = View.VISIBLE
                // 展示示例弹窗
                UploadSampleDialog(this).show()
            }
            Mode.CORRECT -> {
                binding.typeName.setText(R.string.homework_correct)
                // 已有相机权限时直接查询作业列表
                if (cameraBuilder == null) {
                    viewModel?.queryHomeworkList()
                }
            }
        }
    }

    /**
     * Read from the mode intent extra in initData; UPLOAD is the value used when the extra is
     * absent.
     */
    enum class Mode {
        UPLOAD, CORRECT
    }

    /**
     * 添加或更新 view。
     * - 先从容器中移除 removeOtherViews 中已添加的 view。
     * - 若已存在，调用 updateView 进行刷新，若未在容器中则添加。
     * - 若不存在，创建新view并添加。
     * 最终保证 container 可见。
     *
     * @param existingView 已存在的view，可为空
     * @param createView   用于创建新view的lambda
     * @param updateView   若existingView非空时进行更新操作的回调（可为空）
     * @param removeOtherViews 需要移除的其他view列表（可为空）
     * @return 添加好的 View
     */
    private fun <T : View> addOrUpdateView(
        existingView: T?,
        createView: () -> T,
        updateView: ((T) -> Unit)? = null,
        removeOtherViews: List<View?>? = null
    ): T {

        // The listed panels are detached first so they do not stack with the one being shown; they
        // stay in their fields and can be re-attached later.
        removeOtherViews?.forEach { view ->
            view?.let {
                // 判断view是否有父容器，如果有则从父容器中移除
                if (it.parent != null) {
                    binding.container.removeView(it)
                }
            }
        }

        // An existing view is refreshed and re-attached if it was detached; otherwise createView
        // builds it. Either way the container is made visible, and the view is returned so the
        // caller keeps it in its field.
        return if (existingView != null) {
            // 已存在该view，执行更新逻辑
            updateView?.invoke(existingView)
            // 如果已从父中移除则再添加
            if (existingView.parent == null) {
                binding.container.addView(existingView)
            }
            binding.container.isVisible = true
            existingView
        } else {
            // 不存在则创建新的view并添加到container
            val newView = createView()
            // 确保 layoutParams 存在
            if (newView.layoutParams == null) {
                // Default size for views built without layout params; the panels in this class set
                // their own.
                newView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            binding.container.addView(newView)
            binding.container.isVisible = true
            newView
        }
    }

    /**
     * 设置作业选择视图
     */
    private fun setupHomeworkSelectorView(homeworkList: List<HomeworkEntity>) {
        // The history entry is shown together with the selector; confirming a homework hides it
        // again.
        binding.tvHistory.visibility = View.VISIBLE
        homeworkSelectorView = addOrUpdateView(existingView = homeworkSelectorView,
            createView = {
                HomeworkSelectorView(this@HomeworkActivity).apply {
                    setHomeworkList(homeworkList)
                    // Confirming a homework moves to the student step: statuses are queried, and
                    // the selector is detached but kept in its field for later lists.
                    setConfirmListener {
                        // 用户选择确定后，保存选中的作业信息
                        it?.let { entity ->
                            viewModel?.setSelectHomework(entity)
                            // 触发学生批改状态检查
                            viewModel?.queryStudentsCorrectStatus()
                            // 移除作业选择视图
                            binding.container.removeView(homeworkSelectorView)
                            binding.tvHistory.visibility = View.GONE
                        }
                    }
                    // New homework returns through createHomeworkLauncher, which selects it in
                    // handleCreateHomeworkResult.
                    setCreateListener {
                        // 用户选择新建作业
                        createHomeworkLauncher?.let {
                            openCreateHomework(this@HomeworkActivity, it)
                        }
                    }
                    // 设置加载更多监听器
                    setOnLoadMore {
                        // The next page arrives through the loadMoreResult observer.
                        viewModel?.loadMoreHomeworkList()
                    }
                    // 设置搜索回调
                    setOnSearchTextChanged { searchText ->
                        viewModel?.searchHomework(searchText)
                    }
                    // Explicit params, so addOrUpdateView's default is not used.
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
            },
            updateView = {
                it.setHomeworkList(homeworkList)
            },
            removeOtherViews = listOf(
                emptyHomeworkView,
            )
        )
    }

    /**
     * 设置空作业视图
     */
    private fun setupEmptyHomeworkView() {
        // Replaces the selector with a create prompt. The view is built once and reused without an
        // update step, since it shows no list.
        emptyHomeworkView = addOrUpdateView(existingView = emptyHomeworkView, createView = {
            EmptyHomeworkView(this@HomeworkActivity).apply {
                setCreateListener {
                    // 启动创建作业页面
                    createHomeworkLauncher?.let {
                        openCreateHomework(this@HomeworkActivity, it)
                    }
                }
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        }, removeOtherViews = listOf(
            homeworkSelectorView,
        ))
    }

    /**
     * 设置学生选择页面: 带数量展示版
     */
    private fun setupCorrectionTabView(correctStatusList: List<StudentsCorrect>) {
        if (binding.selectStu.visibility == View.GONE) {
            binding.selectStu.visibility = View.VISIBLE
        }
        binding.selectStu.setText(R.string.unselect_student)
        
        // Students are split in two: NOT_SUBMITTED, and every other status.
        val notSubmittedStudents = correctStatusList.filter { it.correctionStatus == CorrectionStatus.NOT_SUBMITTED }
        val completedStatusStudents = correctStatusList.filter { it.correctionStatus != CorrectionStatus.NOT_SUBMITTED }
        correctionStatusView = addOrUpdateView(existingView = correctionStatusView, createView = {
            StudentCorrectionStatusView(this@HomeworkActivity).apply {
                setData(notSubmittedStudents, completedStatusStudents)
                setupItemClick()
                // The report action opens the detail of the selected homework, if one is set, and
                // then finishes this screen in either case.
                submitClick = {
                    // 处理提交点击事件 - 跳转到作业详情页面
                    viewModel?.getSelectHomework()?.let { homework ->
                        openHomeworkDetail(this@HomeworkActivity, homework.hwId, homework.hwType)
                        // 埋点：班级作业点击率
                        SensorUtils.onCommonTrack("class_correct_report_click", 
                            mapOf("total" to correctStatusList.size, "correct_total" to completedStatusStudents.size))
                    }
                    this@HomeworkActivity.finish()
                }
                // Explicit params, so addOrUpdateView's default is not used.
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        }, updateView = {
            it.setData(notSubmittedStudents, completedStatusStudents)
        }, removeOtherViews = listOf(
            homeworkSelectorView,
            emptyHomeworkView,
            inviteTipsView
        ))
    }

    /**
     * StudentCorrectionStatusView 里面的 itemClick 事件
     */
    private fun StudentCorrectionStatusView.setupItemClick() {
        // 根据学生的批改状态统一处理点击事件
        onItemClick = { studentCorrect ->
            when (studentCorrect.correctionStatus) {
                // Picking a student hides the panels to uncover the preview, puts the name cut by
                // truncateName on the selector button, and shows the tip with the next image
                // number.
                CorrectionStatus.NOT_SUBMITTED -> {
                    // 未提交状态, 标记当前选中的学生, 然后隐藏盖住镜头的视图
                    viewModel?.setCurrentSelectStudent(studentCorrect)
                    binding.container.isVisible = false
                    binding.selectStu.text = String.format(getString(R.string.current_select_student), truncateName(studentCorrect.name))
                    showTips(studentCorrect.name)
                }

                // A student whose work is being corrected cannot be picked; only a toast is shown.
                CorrectionStatus.CORRECTING -> {
                    Toast.makeText(this@HomeworkActivity, "作业批改中，暂时不能进行操作噢~", Toast.LENGTH_LONG).show()
                }

                // Corrected students need confirmation before the same selection steps run again.
                CorrectionStatus.COMPLETED -> {
                    // 弹窗提示已批改, 然后点击确定按钮后拍照
                    ConfirmDialog.Builder()
                        .setMessage("确认要重新批改吗")
                        .setConfirmButton {
                            viewModel?.setCurrentSelectStudent(studentCorrect)
                            binding.container.isVisible = false
                            binding.selectStu.text = String.format(getString(R.string.current_select_student), truncateName(studentCorrect.name))
                            showTips(studentCorrect.name)
                        }
                        .show(supportFragmentManager)
                }

                // Failed corrections also need confirmation before the student is selected again.
                CorrectionStatus.FAILED -> {
                    // 批改失败, 然后点击确定按钮后拍照
                    ConfirmDialog.Builder()
                        .setMessage("批改失败啦，点击下方按钮重新批改")
                        .setConfirmButton {
                            viewModel?.setCurrentSelectStudent(studentCorrect)
                            binding.container.isVisible = false
                            binding.selectStu.text = String.format(getString(R.string.current_select_student), truncateName(studentCorrect.name))
                            showTips(studentCorrect.name)
                        }
                        .show(supportFragmentManager)
                }
            }
        }
    }

    /**
     * 根据name长度进行裁剪, 超出maxChineseChars个汉字就裁剪, 最后加上省略号
     */
    private fun truncateName(name: String, maxChineseChars: Int = 4): String {
        // Counts only ideographs in the given range; other characters pass through and shift the
        // cut position. cutIndex is fixed just after the fourth ideograph, and a fifth stops the
        // scan. Example: three Latin letters then five ideographs give cutIndex 7, so the first
        // seven characters plus an ellipsis; exactly four ideographs return the name unchanged.
        var chineseCount = 0
        var cutIndex = name.length
        
        for (i in name.indices) {
            val char = name[i]
            // 检查是否为中文字符（Unicode范围：\u4E00-\u9FA5）
            if (char.code in 0x4E00..0x9FA5) {
                chineseCount++
                if (chineseCount == maxChineseChars) {
                    cutIndex = i + 1
                } else if (chineseCount > maxChineseChars) {
                    break
                }
            }
        }
        
        // chineseCount goes past the limit only when the loop hit the fifth ideograph; only then
        // is the ellipsis added.
        return if (chineseCount > maxChineseChars) {
            name.substring(0, cutIndex) + "..."
        } else {
            name
        }
    }

    /**
     * 更新 tvLeanText 的拍摄提示文本
     * @param name 学生名字（为空时显示默认提示）
     */
    private fun showTips(name: String) {
        // With a name, the tip numbers the next photo as images held plus one; for example, 2 held
        // shows 3.
        if (name.isEmpty()) {
            binding.tvLeanText.setText(if (currentMode == Mode.CORRECT) R.string.take_photo_tips2 else R.string.homework_in_rect_tips)
        } else {
            var totalSize = viewModel?.submitImageList?.size ?: 0
            binding.tvLeanText.text = String.format(getString(R.string.correct_image_tips), name, totalSize + 1)
        }
    }

    /**
     * 显示学生选择视图
     */
    private fun showStudentSelectView() {
        // Re-attaches the existing status panel; if none has been built yet, only the label is
        // reset.
        binding.selectStu.setText(R.string.unselect_student)
        correctionStatusView?.let { view ->
            if (view.parent == null) {
                binding.container.addView(view)
            }
            binding.container.isVisible = true
        }
    }

    /**
     * 显示班级邀请提示视图
     */
    private fun setupInviteTipsView() {
        // 创建新的邀请提示视图
        inviteTipsView = addOrUpdateView(existingView = inviteTipsView, createView = {
            ClassInviteTipsView(this@HomeworkActivity).apply {
                // The waiting flag is set before both requests so that their results, seen in
                // observerLiveData, lead to sharing.
                onConfirmClick = {
                    // 用户选择我要批改作业，显示班级邀请弹窗
                    isWaitingForInviteDialog = true
                    // 请求用户信息和班级信息
                    viewModel?.getUserInfo()
                    viewModel?.getClassInfo()
                }
                // Leaves this screen.
                onCreateNewClick = {
                    // 关闭当前页面
                    finish()
                }
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        }, removeOtherViews = listOf(
            homeworkSelectorView,
            emptyHomeworkView,
            correctionStatusView
        ))
    }

    /**
     * 处理创建作业返回的数据
     */
    private fun handleCreateHomeworkResult(resultData: String) {
        // 将 JSON 字符串解析为 HomeworkEntity
        val gson = Gson()
        // The returned JSON is parsed into the homework, which is selected directly without going
        // through the selector.
        val homeworkEntity = gson.fromJson(resultData, HomeworkEntity::class.java)

        // 保存作业信息到 ViewModel
        viewModel?.setSelectHomework(homeworkEntity)

        // 刷新学生批改状态
        viewModel?.queryStudentsCorrectStatus()

        // 移除作业选择视图
        binding.container.removeView(homeworkSelectorView)

    }

    /**
     * Removes any pending light-hint run so it cannot touch the views after destruction, then
     * frees the camera.
     */
    override fun onDestroy() {
        super.onDestroy()
        binding.root.removeCallbacks(lightHintRunnable)
        // 释放相机资源
        cameraController?.release()
    }
    
    companion object {
        /**
         * Key under which the UPLOAD result carries the image path list.
         */
        const val RESULT_IMAGE_LIST = "result_image_list"
    }
}
