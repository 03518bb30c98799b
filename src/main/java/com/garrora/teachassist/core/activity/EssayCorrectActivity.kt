/*
 * Lets the user photograph or pick up to three essay pages and submit them for correction. The
 * camera preview runs through a CameraController that exists only once camera permission is held.
 * Each captured bitmap or picked Uri goes to the view model, and its OCR result switches the
 * bottom bar from the default state (album button, light icon) to the next state (thumbnail, count
 * badge, upload button). Style settings arrive as JSON, from the launching intent or the settings
 * screen, and are shown as a chip row and passed to the view model. The flags isRecognizing,
 * isLightOn and isTwinkling gate the shutter, the torch and the dark-scene hint.
 */
package com.garrora.teachassist.core.activity

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.garrora.teachassist.core.R
import com.garrora.teachassist.core.adapter.StyleAdapter
import com.garrora.teachassist.core.bean.ImageError
import com.garrora.teachassist.core.camera.CameraController
import com.garrora.teachassist.core.camera.CameraListener
import com.garrora.teachassist.core.databinding.ActivityEssayCorrectBinding
import com.garrora.teachassist.core.dialog.ConfirmDialog
import com.garrora.teachassist.core.dialog.EssaySubmitDialog
import com.garrora.teachassist.core.dialog.ImageErrorDialog
import com.garrora.teachassist.core.utils.DeviceUtils
import com.garrora.teachassist.core.utils.Logger
import com.garrora.teachassist.core.utils.PermissionManager
import com.garrora.teachassist.core.utils.gotoEssaySetting
import com.garrora.teachassist.core.utils.openAlbumActivity
import com.garrora.teachassist.core.viewmodel.EssayCorrectViewModel
import com.garrora.teachassist.core.widget.ReferenceLine
import org.json.JSONObject

class EssayCorrectActivity : BaseVMActivity<ActivityEssayCorrectBinding, EssayCorrectViewModel>(), CameraListener,
    View.OnClickListener {
    private val TAG = "EssayCorrectActivity"
    
    /**
     * Stays null until camera permission is held, so every use goes through a safe call and does
     * nothing before then.
     */
    private var cameraController: CameraController? = null
    /**
     * True from a shutter press until an OCR result arrives or the capture returns no bitmap;
     * while true, further shutter taps are ignored.
     */
    private var isRecognizing = false
    /**
     * Actual torch state, changed only by toggleLight; the icons can differ from it briefly while
     * the dark hint blinks.
     */
    private var isLightOn = false
    /**
     * True during the 800 ms dark-scene blink, so that only one blink is pending at a time.
     */
    private var isTwinkling = false
    /**
     * Created once and reused, so removeCallbacks can cancel the same pending instance, including
     * in onDestroy.
     */
    private var lightHintRunnable: Runnable? = null

    private var styleAdapter: StyleAdapter? = null
    private var styleSettingLauncher: ActivityResultLauncher<Intent>? = null

    private var albumLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Each builder is non-null only if its permission was missing when initPermission ran; a null
     * storageBuilder makes the album open directly.
     */
    private var cameraBuilder: PermissionManager.Builder? = null
    private var storageBuilder: PermissionManager.Builder? = null
    /**
     * One-shot action run after storage access is granted, then cleared so a later grant does not
     * reopen the album.
     */
    private var onStoragePermissionGranted: (() -> Unit)? = null
    /**
     * Stays null until getOrInflatePermissionsLayout inflates the stub.
     */
    private var permissionsLayout : View? = null
    override fun getViewModelClass(): Class<EssayCorrectViewModel> = EssayCorrectViewModel::class.java

    override val bindingInflater: (LayoutInflater) -> ActivityEssayCorrectBinding = ActivityEssayCorrectBinding::inflate

    /**
     * Both launchers are registered here, during creation, because registerForActivityResult must
     * be called before the activity reaches STARTED.
     */
    override fun initData(savedInstanceState: Bundle?) {
        // Album picker result
        albumLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // The picker returns plain path strings rather than Uris.
                val selectedImages = result.data?.getStringArrayListExtra("selected_images")
                if (!selectedImages.isNullOrEmpty()) {
                    // Convert the path strings back to Uris
                    val imageUris = selectedImages.mapNotNull { path ->
                        try {
                            Uri.parse(path)
                        } catch (e: Exception) {
                            null
                        }
                    }
                    if (imageUris.isNotEmpty()) {
                        viewModel?.handleImageUri(this, imageUris)
                    }
                }
            }
        }

        // Style settings result
        styleSettingLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // The settings screen returns the same JSON shape as the launching intent's
                // extraData, so both go through handleStyle.
                val data = result.data?.getStringExtra("result_data")
                data?.let { handleStyle(it) }
            }
        }

        initStyleRecyclerView()
        initPermission()
        binding.ivShutter.setOnClickListener(this)
        binding.ivAlbum.setOnClickListener(this)
        binding.ivLight.setOnClickListener(this)
        binding.ivLightAbove.setOnClickListener(this)
        binding.ivBack.setOnClickListener(this)
        binding.btnNext.setOnClickListener(this)
        binding.imageListLayout.setOnClickListener(this)
        binding.goSetting.setOnClickListener(this)

        binding.referenceLine.changeStyle(ReferenceLine.Style.LINE, 0)

        binding.imageSortLayout.apply {
            // Removes the image from both the sort view and the view model, hides the panel once
            // it is empty, then lets showNext refresh the thumbnail or fall back to the default
            // bar.
            setOnItemDelete { item, position ->
                removeImage(position)
                viewModel?.removeSubmitImage(item)
                if (imageList.isEmpty()) {
                    binding.imageSortLayout.visibility = View.GONE
                }
                showNext()
            }
            // The new order replaces the view model's list; showNext then shows its last entry as
            // the thumbnail.
            setOnOrderChanged { newList ->
                viewModel?.setSubmitImageList(newList)
                showNext()
            }
        }

        // Style settings passed in by the caller are applied before any camera or album input.
        intent?.getStringExtra("extraData")?.let {
            handleStyle(it)
        }
    }

    /**
     * Builds the permission requests only for what is missing: camera permission is requested at
     * once, but the storage request is only prepared and is sent from the album button.
     */
    private fun initPermission() {
        // Camera permission
        if (!PermissionManager.hasPermission(this, Manifest.permission.CAMERA)) {
            cameraBuilder = PermissionManager.with(this)
                .addPermission(Manifest.permission.CAMERA)
                .setCallback { allGranted, _, _ ->
                    if (allGranted) {
                        permissionsLayout?.visibility = View.GONE
                        // After inflation the stub has no parent, so the check limits the hide to
                        // a stub that is still in the hierarchy.
                        try {
                            // Hide the stub if it has not been inflated yet
                            if (binding.permissionsLayoutStub.parent != null) binding.permissionsLayoutStub.visibility = View.GONE
                        } catch (e: Exception) {
                        }
                        initCameraPreview()
                    }
                }
                .setSettingsDialog { _, _ ->
                    Toast.makeText(this, getString(R.string.open_camera_permission), Toast.LENGTH_LONG).show()
                }
            cameraBuilder?.request()
        }
        // Storage permission
        val permissions = mutableListOf<String>().apply {
            // API 34 adds partial, user-selected media access, API 33 uses READ_MEDIA_IMAGES, and
            // older versions use READ_EXTERNAL_STORAGE.
            if (Build.VERSION.SDK_INT >= 34) {
                add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
                add(Manifest.permission.READ_MEDIA_IMAGES)
            } else if (Build.VERSION.SDK_INT >= 33) {
                add(Manifest.permission.READ_MEDIA_IMAGES)
            } else {
                add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        }
        if (!PermissionManager.hasPermissions(this, permissions)) {
            val builder = PermissionManager.with(this)
            permissions.forEach { builder.addPermission(it) }
            storageBuilder = builder.setCallback { allGranted, shouldShow, granted ->
                    // On Android 14+ partial (user-selected) media access also counts as granted
                    var hasPermission = allGranted
                    // On API 34+ holding either media permission is enough, so a user who picked
                    // only some photos still reaches the album even though allGranted is false.
                    if (Build.VERSION.SDK_INT >= 34) {
                        hasPermission = PermissionManager.hasPermission(this@EssayCorrectActivity, Manifest.permission.READ_MEDIA_IMAGES) ||
                                      PermissionManager.hasPermission(this@EssayCorrectActivity, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
                    }
                    
                    if (allGranted || hasPermission) {
                        onStoragePermissionGranted?.invoke()
                        onStoragePermissionGranted = null
                    } else {
                        Toast.makeText(this@EssayCorrectActivity, "\u9700\u8981\u5b58\u50a8\u6743\u9650\u624d\u80fd\u9009\u62e9\u76f8\u518c\u56fe\u7247", Toast.LENGTH_SHORT).show()
                    }
                }
                .setSettingsDialog { _, _ ->
                    Toast.makeText(this, "\u8bf7\u5728\u8bbe\u7f6e\u4e2d\u5f00\u542f\u5b58\u50a8\u6743\u9650", Toast.LENGTH_LONG).show()
                }
        }
    }

    /**
     * The OCR observer clears isRecognizing on every result, so the shutter becomes usable again
     * whether recognition succeeded or failed.
     */
    override fun observerLiveData() {
        viewModel?.let { viewModel ->
            viewModel.isLoading.observe(this) { loading ->
                if (loading) {
                    showLoading()
                } else {
                    hideLoading()
                }
            }
            // Observe the image OCR result
            viewModel.ocrImageResult.observe(this) { ocr ->
                isRecognizing = false
                when (ocr) {
                    ImageError.ILLEGAL -> {
                        ImageErrorDialog(this).setDialogType(ImageErrorDialog.DialogType.ILLEGAL).show()
                    }
                    ImageError.UNRECOGNIZED -> {
                        ImageErrorDialog(this).setDialogType(ImageErrorDialog.DialogType.ESSAY_OCR_FAIL).show()
                    }
                    else -> {
                        // Any value other than the two error types counts as success, and showNext
                        // refreshes the thumbnail and count.
                        showNext()
                    }
                }
            }
            // Only an explicit false shows the failure toast; true and null are ignored.
            viewModel.submitResult.observe(this) { ok ->
                if (ok == false) Toast.makeText(this, R.string.submit_fail, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The check runs on every resume so that a permission granted in system settings starts
        // the preview; initCameraPreview returns early if a controller already exists.
        checkCameraPermission()
        cameraController?.startPreview()

        // The torch is reset to off each time the screen returns.
        turnOffLight()
    }

    override fun onPause() {
        super.onPause()
        cameraController?.stopPreview()
    }

    /**
     * A ViewStub can be inflated only once, so the result is cached; a failure is logged and null
     * is returned.
     */
    private fun getOrInflatePermissionsLayout(): View? {
        if (permissionsLayout == null) {
            try {
                permissionsLayout = binding.permissionsLayoutStub.inflate()
                permissionsLayout?.apply {
                    findViewById<View>(R.id.requestPermission)?.setOnClickListener(this@EssayCorrectActivity)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return permissionsLayout
    }

    private fun checkCameraPermission() {
        if (PermissionManager.hasPermission(this, Manifest.permission.CAMERA)) {
            initCameraPreview()
            permissionsLayout?.visibility = View.GONE
            try {
                // Hide the stub if it has not been inflated yet
                if (binding.permissionsLayoutStub.parent != null) binding.permissionsLayoutStub.visibility = View.GONE
            } catch (e: Exception) {
            }
        } else {
            getOrInflatePermissionsLayout()?.visibility = View.VISIBLE
        }
    }

    /**
     * Stores the album-opening action for the storage callback to run, then requests;
     * remainingCount is captured when the button is tapped.
     */
    private fun requestStoragePermission(remainingCount: Int) {
        onStoragePermissionGranted = {
            albumLauncher?.let { launcher ->
                openAlbumActivity(this@EssayCorrectActivity, launcher, "multiple", remainingCount)
            }
        }
        storageBuilder?.request()
    }

    private fun initCameraPreview() {
        // This guard stops the permission callback and onResume from creating a second controller.
        if (cameraController != null) return
        cameraController = CameraController(binding.previewView).apply {
            setFocusView(binding.viewFocus)
            setCameraListener(this@EssayCorrectActivity)
        }
    }

    override fun onTakePhoto(bitmap: Bitmap?) {
        // A null bitmap ends the capture at once; otherwise the flag stays set until
        // compressBitmap's result reaches the OCR observer.
        if (bitmap != null) viewModel?.compressBitmap(this@EssayCorrectActivity, bitmap)
        else isRecognizing = false
    }

    /**
     * While dark and the torch is off, the light icon shows "on" for 800 ms and then reverts
     * unless the torch was turned on meanwhile. For example, dark at 0 ms lights the icon and it
     * turns off at 800 ms; dark reports in between are ignored.
     */
    override fun onBrightnessCallback(isDark: Boolean) {
        // Leave the light icon alone while the light is on or already blinking
        if (isLightOn || isTwinkling) return
        
        if (isDark) {
            isTwinkling = true
            binding.tvLeanText.setText(R.string.camera_dark_tips)
            changeLightRes(true)

            if (lightHintRunnable == null) {
                lightHintRunnable = Runnable {
                    isTwinkling = false
                    if (!isLightOn) changeLightRes(false)
                }
            }
            // Cancels any earlier post of the same runnable before scheduling it again.
            binding.root.removeCallbacks(lightHintRunnable)
            binding.root.postDelayed(lightHintRunnable, 800)
        } else {
            // Bright scenes restore the default tip and the off icon.
            showTips()
            changeLightRes(false)
        }
    }
    
    private fun changeLightRes(isOn: Boolean) {
        val res = if (isOn) R.drawable.ic_light_on else R.drawable.ic_light_off
        binding.ivLight.setImageResource(res)
        binding.ivLightAbove.setImageResource(res)
    }

    /**
     * Unlike changeLightRes, which may show a blink state, this always mirrors the real torch
     * state.
     */
    private fun syncLightViewsState() {
        val res = if (isLightOn) R.drawable.ic_light_on else R.drawable.ic_light_off
        binding.ivLight.setImageResource(res)
        binding.ivLightAbove.setImageResource(res)
    }

    private fun showDefault() {
        // Runs only when the bar is in the next state, so repeated calls do not redo the layout.
        if (binding.ivAlbum.visibility == View.GONE) {
            binding.ivAlbum.visibility = View.VISIBLE
            binding.imageListLayout.visibility = View.GONE
            binding.ivLight.visibility = View.VISIBLE
            binding.ivLightAbove.visibility = View.GONE
            binding.btnNext.visibility = View.GONE

            if (binding.imageSortLayout.visibility == View.VISIBLE) {
                binding.imageSortLayout.visibility = View.GONE
            }

            syncLightViewsState()
            showTips()
        }
    }

    /**
     * Switches to the next state at most once, then shows the last image and the count; for two
     * images, the second is the thumbnail and the badge reads 2. An empty list returns to the
     * default state.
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

        val imageList = viewModel?.getSubmitImageList()
        if (!imageList.isNullOrEmpty()) {
            val uriStr = imageList.last()
            val count = imageList.size

            Logger.d(TAG, "load image:$uriStr")
            Glide.with(this)
                .load(uriStr)
                .apply(
                    RequestOptions().transform(
                        CenterCrop(),
                        RoundedCorners(DeviceUtils.dip2px(this, 10f))
                    )
                )
                .into(binding.thumb)

            binding.badgeText.text = count.toString()
        } else {
            showDefault()
        }

        binding.btnNext.text = getString(R.string.goto_upload)
    }

    override fun onCameraPreviewTouch() {
    }

    override fun onCameraClosed() {
        // Turn the light off when the camera closes
        turnOffLight()
    }

    override fun onCameraOpened() {
    }

    /**
     * Routes every clickable view on this screen, including the button inside the inflated
     * permission layout.
     */
    override fun onNoDoubleClick(v: View?) {
        when (v?.id) {
            R.id.iv_shutter -> { // Take a photo
                if (isRecognizing) return
                
                viewModel?.let { vm ->
                    val submit = vm.getSubmitImageList()
                    val size = submit?.size ?: 0
                    // With three images already held, the shutter only shows the limit toast.
                    if (size >= MAX_LIMIT_IMAGE_SIZE) {
                        Toast.makeText(this@EssayCorrectActivity, String.format(getString(R.string.correct_limit_tips), MAX_LIMIT_IMAGE_SIZE), Toast.LENGTH_SHORT).show()
                        return
                    }
                }

                // The flag is set before takePicture() so a second tap cannot start another
                // capture; without a controller (no camera permission) no capture starts.
                isRecognizing = cameraController != null
                cameraController?.takePicture()
            }
            R.id.iv_light, R.id.iv_light_above -> turnLightOn() // Toggle the light
            R.id.iv_album -> {
                // The picker offers only the places left beside the images already held.
                val remainingCount = MAX_LIMIT_IMAGE_SIZE - (viewModel?.getSubmitImageList()?.size ?: 0)
                // Storage access was already held at initPermission time, so the picker opens
                // without a request.
                if (storageBuilder == null) {
                    albumLauncher?.let { 
                        openAlbumActivity(this@EssayCorrectActivity, it, "multiple", remainingCount) 
                    }
                } else {
                    requestStoragePermission(remainingCount)
                }
            }
            R.id.requestPermission -> cameraBuilder?.request()   // Request the camera permission
            R.id.ivBack -> {   // Back
                val imageList = viewModel?.getSubmitImageList()
                // Pending images need confirmation; confirming clears them from the view model
                // before closing.
                if (!imageList.isNullOrEmpty()) {
                    ConfirmDialog.Builder()
                        .setMessage(getString(R.string.homework_not_upload_tips))
                        .setConfirmButton {
                            viewModel?.clearSubmitImages()
                            finish()
                        }
                        .show(supportFragmentManager)
                } else {
                    finish()
                }
            }
            R.id.btnNext -> { // Upload
                // The dialog opens right after submit is called and does not wait for
                // submitResult.
                viewModel?.submit()
                showEssaySubmitDialog()
            }
            R.id.imageListLayout -> {
                // Each opening reloads the panel from the view model, so it shows deletions and
                // reorders made since it was last open.
                binding.imageSortLayout.apply {
                    if (visibility == View.GONE) {
                        visibility = View.VISIBLE
                        viewModel?.getSubmitImageList()?.let { list ->
                            imageList = list
                        }
                    } else {
                        visibility = View.GONE
                    }
                }
            }

            R.id.goSetting -> {
                styleSettingLauncher?.let {
                    gotoEssaySetting(this@EssayCorrectActivity, it)
                }
            }
        }
    }

    /**
     * toggleLight does nothing when the state already matches, so calling this from onResume and
     * onCameraClosed is harmless.
     */
    private fun turnOffLight() {
        toggleLight(false)
    }
    
    /**
     * Toggles the torch, turning it off when it is already on.
     */
    private fun turnLightOn() {
        toggleLight(!isLightOn)
    }
    
    /**
     * Torch and both icons change only on a real state change, which keeps the controller and the
     * icons in step.
     */
    private fun toggleLight(isOn: Boolean) {
        if (isLightOn != isOn) {
            isLightOn = isOn
            cameraController?.turnLightOn(isLightOn)
            
            val res = if (isLightOn) R.drawable.ic_light_on else R.drawable.ic_light_off
            binding.ivLight.setImageResource(res)
            binding.ivLightAbove.setImageResource(res)
        }
    }

    private fun showTips() {
        binding.tvLeanText.text = getString(R.string.take_photo_essay_tips)
    }

    /**
     * The adapter starts empty and the row stays hidden until style data arrives.
     */
    private fun initStyleRecyclerView() {
        styleAdapter = StyleAdapter(mutableListOf())
        binding.essaySetting.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding.essaySetting.adapter = styleAdapter

        binding.essaySetting.visibility = View.GONE
    }

    /**
     * Handles the style settings result
     */
    private fun handleStyle(data : String) {
        // optString yields an empty string and optInt yields 0 for missing keys, so the list
        // always has three entries and the row is shown whenever clientParams exists. Invalid JSON
        // throws before setServerData, so the view model is left unchanged and the error is only
        // logged; data without clientParams still reaches the view model.
        try {
            val jsonObj = JSONObject(data)
            if (jsonObj.has("clientParams")) {
                val clientParams = jsonObj.getJSONObject("clientParams")
                val styleList = mutableListOf<String>().apply {
                    add(clientParams.optString("topic"))
                    add(clientParams.optInt("fullScore").toString())
                    add(clientParams.optString("style"))
                }
                
                updateStyleList(styleList)
            }
            viewModel?.setServerData(data)
        } catch (e: Exception) {
            Logger.e(TAG, "\u89e3\u6790\u8fd4\u56de\u6570\u636e\u5931\u8d25: ${e.message}")
        }   
    }

    private fun updateStyleList(styleList : MutableList<String>) {
        // Only an empty list hides the row; handleStyle never passes one.
        if(styleList.isNotEmpty()){
            binding.styleDes.text = getString(R.string.correction_requirement)
            styleAdapter?.updateData(styleList)
            binding.essaySetting.visibility = View.VISIBLE
        }else{
            binding.essaySetting.visibility = View.GONE
            binding.styleDes.text = getString(R.string.correction_requirement_des)
        }
    }

    // Dialog shown after the images have been submitted
    private var essaySubmitDialog: EssaySubmitDialog? = null

    /**
     * Created once; it closes itself after 3000 ms, and on dismissal the activity returns
     * RESULT_OK with a pageFrom extra and finishes.
     */
    private fun showEssaySubmitDialog(){
        if (essaySubmitDialog == null) {
            essaySubmitDialog = EssaySubmitDialog().apply {
                setAutoDismissDelay(3000L)
                setOnDismissListener {
                    val intent = Intent()
                    intent.putExtra("pageFrom", "chineseEssayCorrection")
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        }

        essaySubmitDialog?.show(supportFragmentManager,"EssaySubmitDialog")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a pending blink so it cannot touch the views after destruction, releases the
        // camera and drops the dialog.
        binding.root.removeCallbacks(lightHintRunnable)
        cameraController?.release()
        essaySubmitDialog?.dismiss()
        essaySubmitDialog = null
    }
    
    companion object {
        /**
         * Caps the images per submission; the shutter check and the picker's remaining count both
         * use it.
         */
        private val MAX_LIMIT_IMAGE_SIZE = 3
    }
}
