/*
 * Drives a photo-capture screen: it shows a camera preview once camera permission is held, takes a
 * picture or opens the system photo picker, and passes the image to the view model for
 * compression. When the view model publishes the compressed file path, the screen opens the
 * cropping screen with that path. initPermission prepares permission requesters once and leaves
 * each null when its permission was already held, so click handlers can skip the request. The
 * light button's tag holds the torch state, which the brightness hint, the toggle and the resume
 * and close resets all read.
 */
package com.garrora.teachassist.core.activity

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import com.garrora.teachassist.core.R
import com.garrora.teachassist.core.camera.CameraController
import com.garrora.teachassist.core.camera.CameraListener
import com.garrora.teachassist.core.databinding.ActivityTakePhotoBinding
import com.garrora.teachassist.core.trace.SensorUtils
import com.garrora.teachassist.core.utils.DeviceUtils
import com.garrora.teachassist.core.utils.Logger
import com.garrora.teachassist.core.utils.openShareRecordPage
import com.garrora.teachassist.core.utils.PermissionManager
import com.garrora.teachassist.core.viewmodel.TakePhotoViewModel
import com.garrora.teachassist.core.widget.ReferenceLine

class TakePhotoActivity : BaseVMActivity<ActivityTakePhotoBinding, TakePhotoViewModel>(),
    CameraListener,
    View.OnClickListener {

    private var cameraController: CameraController? = null
    /**
     * True from a shutter press with a live camera until the photo yields no bitmap or the
     * compressed path arrives; while it is true, further shutter presses are ignored.
     */
    private var isRecognizing = false

    /**
     * True for the 800 ms a darkness hint is showing, so brightness callbacks in that window are
     * dropped and only one reset is pending at a time.
     */
    private var isTwinkling = false
    /**
     * Built on the first dark reading and reused, so onDestroy removes the same instance that was
     * posted.
     */
    private var lightHintRunnable: Runnable? = null

    // 权限管理
    private var cameraBuilder: PermissionManager.Builder? = null
    private var cameraRequested = false
    private var storageBuilder: PermissionManager.Builder? = null
    /**
     * Set just before a storage request and cleared once it runs, so each grant opens the picker
     * once.
     */
    private var onStoragePermissionGranted: (() -> Unit)? = null

    private var pickMedia: ActivityResultLauncher<PickVisualMediaRequest>? = null

    override fun getViewModelClass() = TakePhotoViewModel::class.java

    override val bindingInflater: (LayoutInflater) -> ActivityTakePhotoBinding =
        ActivityTakePhotoBinding::inflate

    override fun initData(savedInstanceState: Bundle?) {
        DeviceUtils.setStatusBarFullTransparent(this)
        DeviceUtils.changeStatusIconColor(true, this)
        binding = ActivityTakePhotoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = ViewModelProvider(this)[TakePhotoViewModel::class.java]

        // 注册系统相册选择回调
        pickMedia = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            if (uri != null) {
                // A null uri means the picker was closed without a choice, so nothing happens.
                viewModel?.handleImageUri(this, uri)
            }
        }

        // Only builds the requesters; nothing is asked until onResume or a click.
        initPermission()

        binding.ivShutter.setOnClickListener(this)
        binding.ivAlbum.setOnClickListener(this)
        binding.ivLight.setOnClickListener(this)
        binding.ivBack.setOnClickListener(this)
        binding.share.setOnClickListener(this)
        binding.requestPermission.setOnClickListener(this)
        binding.referenceLine.changeStyle(ReferenceLine.Style.RECT, 0)

        // 拍题页-曝光
        SensorUtils.onCommonTrack("class_photos_show")
    }

    private fun initPermission() {
        if (!PermissionManager.hasPermission(this, Manifest.permission.CAMERA)) {
            // 相机权限
            cameraBuilder = PermissionManager.with(this)
                .addPermission(Manifest.permission.CAMERA)
                .setCallback { allGranted, _, _ ->
                    if (allGranted) {
                        binding.permissionsLayout.visibility = View.GONE
                        initCameraPreview()
                    }
                }
                .setSettingsDialog { _, _ ->
                    Toast.makeText(this, getString(R.string.open_camera_permission), Toast.LENGTH_LONG).show()
                }
        }

        // 存储/媒体权限
        val requiredPermissions = mutableListOf<String>()
        // Example: API 34 asks for both READ_MEDIA_VISUAL_USER_SELECTED and READ_MEDIA_IMAGES, API
        // 33 only READ_MEDIA_IMAGES, and API 32 or lower READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) { // Android 14+
            requiredPermissions.add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
            requiredPermissions.add(Manifest.permission.READ_MEDIA_IMAGES)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13+
            requiredPermissions.add(Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            requiredPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        // When every listed permission is held, storageBuilder stays null and the album button
        // launches the picker directly.
        if (!PermissionManager.hasPermissions(this, requiredPermissions)) {
            val builder = PermissionManager.with(this)
            requiredPermissions.forEach { builder.addPermission(it) }
            storageBuilder = builder
                .setCallback { allGranted, _, _ ->
                    // 14+ 支持部分授权（图片与 User selected）
                    val partiallyGranted = if (Build.VERSION.SDK_INT >= 34) {
                        // On API 34 the user may allow only selected photos, so allGranted can be
                        // false while one of the two is held; either one is enough to open the
                        // picker.
                        PermissionManager.hasPermission(this, Manifest.permission.READ_MEDIA_IMAGES) ||
                            PermissionManager.hasPermission(this, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
                    } else {
                        allGranted
                    }

                    if (allGranted || partiallyGranted) {
                        onStoragePermissionGranted?.invoke()
                        onStoragePermissionGranted = null
                    } else {
                        Toast.makeText(this, "需要存储权限才能选择相册图片", Toast.LENGTH_SHORT).show()
                    }
                }
                .setSettingsDialog { _, _ ->
                    Toast.makeText(this, "请在设置中开启存储权限", Toast.LENGTH_LONG).show()
                }
        }
    }

    override fun observerLiveData() {
        // A path ends the capture, so the shutter is unlocked before the cropping screen starts.
        viewModel?.compressBitmapPath?.observe(this) {
            isRecognizing = false
            val intent = Intent(this, CroppingActivity::class.java)
            intent.putExtra("image_path", it)
            startActivity(intent)
            Logger.d("start cropping")
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume so a permission granted in system settings takes effect on return,
        // and the controller is built before startPreview below.
        checkCameraPermission()
        cameraController?.startPreview()
        // Resets the torch on each resume, since the tag may still say on from before the pause.
        turnOffLight()
    }

    override fun onPause() {
        super.onPause()
        cameraController?.stopPreview()
    }

    private fun checkCameraPermission() {
        if (PermissionManager.hasPermission(this, Manifest.permission.CAMERA)) {
            initCameraPreview()
        } else {
            // Null when the camera permission was already held at creation, so no request is made.
            // Asked once only: after a denial the permission page's button asks again.
            if (!cameraRequested) cameraBuilder?.request()
            cameraRequested = true
            if (binding.permissionsLayout.visibility != View.VISIBLE) {
                binding.permissionsLayout.visibility = View.VISIBLE
            }
        }
    }

    private fun initCameraPreview() {
        // Keeps one controller for the activity's life, as onResume calls this every time.
        if (cameraController != null) return
        cameraController = CameraController(binding.previewView)
        cameraController?.setFocusView(binding.viewFocus)
        cameraController?.setCameraListener(this)
    }

    override fun onCameraPreviewTouch() { }

    override fun onCameraOpened() { }

    override fun onTakePhoto(bitmap: Bitmap?) {
        if (bitmap != null) {
            // isRecognizing stays true until compressBitmapPath emits.
            viewModel?.compressBitmap(this, bitmap)
        } else {
            isRecognizing = false
        }
    }

    override fun onBrightnessCallback(isDark: Boolean) {
        // A torch the user switched on suppresses the darkness hint.
        if (binding.ivLight.tag == true) return

        if (isTwinkling) return
        // Example: a dark reading shows the dark tip and the on icon, then after 800 ms the icon
        // goes back to off unless the torch was switched on meanwhile; the tip stays until a
        // bright reading.
        if (isDark) {
            isTwinkling = true
            binding.tvLeanText.setText(R.string.camera_dark_tips)
            binding.ivLight.setImageResource(R.drawable.ic_light_on)
            if (lightHintRunnable == null) {
                lightHintRunnable = Runnable {
                    isTwinkling = false
                    if (binding.ivLight.tag == true) return@Runnable
                    binding.ivLight.setImageResource(R.drawable.ic_light_off)
                }
            }
            binding.root.postDelayed(lightHintRunnable, 800)
        } else {
            binding.tvLeanText.setText(R.string.take_photo_tips)
            binding.ivLight.setImageResource(R.drawable.ic_light_off)
        }
    }

    override fun onCameraClosed() {
        turnOffLight()
    }

    override fun onNoDoubleClick(v: View?) {
        when (v?.id) {
            R.id.iv_shutter -> {
                if (isRecognizing) return
                // Locks only when a controller exists, so a press before the camera is ready does
                // not block later presses.
                isRecognizing = cameraController != null
                cameraController?.takePicture()
                SensorUtils.onCommonTrack("class_photos_confirm_click")
            }
            R.id.iv_light -> {
                turnLightOn()
                // 拍题页-点击灯泡
                SensorUtils.onCommonTrack("class_photos_light_click")
            }
            R.id.iv_album -> {
                // Null means media access was held at creation, so no request is needed.
                if (storageBuilder == null) {
                    pickMedia?.launch(
                        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                    )
                } else {
                    requestStoragePermission()
                }
                // 拍题页-点击上传
                SensorUtils.onCommonTrack("class_photos_upload_click")
            }
            // Null when camera permission was held at creation, and then this press does nothing.
            R.id.requestPermission -> cameraBuilder?.request()
            R.id.ivBack -> finish()
            R.id.share -> {
                openShareRecordPage(this)
                // 拍题页-看板
                SensorUtils.onCommonTrack("class_photos_history_click")
            }
        }
    }

    private fun turnOffLight() {
        toggleLight(false)
    }

    private fun turnLightOn() {
        // An unset tag counts as off, so the first press turns the torch on.
        val isLightOn = binding.ivLight.tag as? Boolean ?: false
        toggleLight(!isLightOn)
    }

    private fun toggleLight(isOn: Boolean) {
        val isLightOn = binding.ivLight.tag as? Boolean ?: false
        // Skips a request for the state already shown, so the controller is not told to repeat a
        // change.
        if (isLightOn == isOn) return
        cameraController?.turnLightOn(isOn)
        binding.ivLight.tag = isOn
        binding.ivLight.setImageResource(if (isOn) R.drawable.ic_light_on else R.drawable.ic_light_off)
    }

    private fun requestStoragePermission() {
        // Stored before the request because the grant callback runs later.
        onStoragePermissionGranted = {
            pickMedia?.launch(
                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
            )
        }
        storageBuilder?.request()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending icon reset so it cannot touch the views after destruction.
        binding.root.removeCallbacks(lightHintRunnable)
        cameraController?.release()
    }
}
