/*
 * Lets the user crop a photo given by the "image_path" extra before sending it for recognition.
 * CropViewModel loads the bitmap and the screen shows it, starts an upload, and places the crop
 * rectangle from the returned box or from a default. Confirm sends the cropped image at the
 * current rotation, and the submitImage result opens the detail page and closes this screen.
 * Rotate turns the frame in -90° steps, resizes it for portrait or landscape, and moves the crop
 * rectangle. The size fields are filled after layout and must be set before rotation or box
 * mapping can use them.
 */
package com.garrora.teachassist.core.activity

import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.doOnNextLayout
import com.garrora.teachassist.core.R
import com.garrora.teachassist.core.databinding.ActivityCropPhotoBinding
import com.garrora.teachassist.core.trace.SensorUtils
import com.garrora.teachassist.core.utils.DeviceUtils
import com.garrora.teachassist.core.utils.openSearchQuestionDetailPage
import com.garrora.teachassist.core.viewmodel.CropViewModel
import com.garrora.teachassist.core.widget.CropImageView

class CroppingActivity : BaseVMActivity<ActivityCropPhotoBinding, CropViewModel>(),
    CropImageView.OnCropViewTouchListener,
    View.OnClickListener {

    /**
     * Vertical inset in pixels, used for the default rectangle's top and bottom and for the
     * landscape scaling ratio.
     */
    private val marginValue: Int = 115

    /**
     * Rotation in degrees, decreasing by 90 per tap and reset after a full turn, so it only takes
     * the values 0, -90, -180 and -270.
     */
    private var currentRotation: Float = 0f
    /**
     * Frame size captured after the first bitmap is laid out, then reused for portrait restore and
     * the landscape size.
     */
    private var originalWidth: Int = 0
    private var originalHeight: Int = 0
    /**
     * Zero until the first layout and refreshed after each rotation layout; while zero, boxResult
     * uses the reversePoint overload that takes no sizes.
     */
    private var displayImageWidth: Int = 0
    private var displayImageHeight: Int = 0
    /**
     * Crop rectangle saved for portrait, first captured in initData and captured again on each
     * turn to landscape.
     */
    private var originalFloatLeft = 0
    private var originalFloatTop = 0
    private var originalFloatRight = 0
    private var originalFloatBottom = 0

    override val bindingInflater: (LayoutInflater) -> ActivityCropPhotoBinding =
        ActivityCropPhotoBinding::inflate

    override fun getViewModelClass(): Class<CropViewModel> = CropViewModel::class.java

    override fun initData(savedInstanceState: Bundle?) {
        binding.confirm.setOnClickListener(this)
        binding.back.setOnClickListener(this)
        binding.rotate.setOnClickListener(this)
        binding.imageView.setOnCropViewTouchListener(this)

        // With no extra, nothing is loaded and no observer fires.
        intent.getStringExtra("image_path")?.let { viewModel?.loadImage(this, it) }

        initFloatLocation()
        SensorUtils.onCommonTrack("class_photos_confirm_show")
    }

    override fun observerLiveData() {
        viewModel?.apply {

            imageSource.observe(this@CroppingActivity) { bitmap ->
                bitmap?.let {
                    binding.imageView.setDrawable(BitmapDrawable(resources, it))
                    showLoading()
                    // 上传图片
                    uploadImage()
                    // 获取初始尺寸
                    binding.imageView.post {
                        originalWidth = binding.framelayout.width
                        originalHeight = binding.framelayout.height
                        displayImageWidth = binding.imageView.width
                        displayImageHeight = binding.imageView.height
                    }
                }
            }

            boxResult.observe(this@CroppingActivity) { ocrResult ->
                hideLoading()
                ocrResult?.apply {

                    // Only the first box in single is used.
                    val posBean = single[0]
                    if (displayImageWidth > 0 && displayImageHeight > 0) {
                        posBean.reversePoint(
                            this@CroppingActivity,
                            rotate,
                            width,
                            height,
                            displayImageWidth,
                            displayImageHeight
                        )
                    } else {
                        posBean.reversePoint(this@CroppingActivity, rotate)
                    }

                    // The mapped box must have a positive width and height, otherwise the default
                    // rectangle is used.
                    if (posBean.getRight() > posBean.getLeft() && posBean.getBottom() > posBean.getTop()) {
                        binding.imageView.setCropRect(Rect(posBean.getLeft(), posBean.getTop(), posBean.getRight(), posBean.getBottom()))
                    } else {

                        binding.imageView.setCropRect(createDefaultRect())
                    }
                } ?: let {
                    binding.imageView.setCropRect(createDefaultRect())
                }
            }

            submitImage.observe(this@CroppingActivity) {
                hideLoading()
                it?.let {
                    openSearchQuestionDetailPage(this@CroppingActivity, it)
                    finish()
                }
            }

            uploadResult.observe(this@CroppingActivity) {
                hideLoading()
                // An empty message shows no toast.
                if (it!!.isNotEmpty()) {
                    Toast.makeText(this@CroppingActivity, it, Toast.LENGTH_LONG)
                        .show()
                }
            }
        }
    }

    private fun createDefaultRect(): Rect {
        // Example: with a screen width of 1080 the margin is 21, giving Rect(21, 115,
        // measuredWidth - 21, measuredHeight - 115).
        val horizontalMargin = (DeviceUtils.getScreenWidth(this@CroppingActivity) * 0.02).toInt()
        return Rect(
            horizontalMargin,
            marginValue,
            binding.imageView.measuredWidth - horizontalMargin,
            binding.imageView.measuredHeight - marginValue
        )
    }

    private fun initFloatLocation() {
        originalFloatLeft = binding.imageView.mDrawableFloat.left
        originalFloatTop = binding.imageView.mDrawableFloat.top
        originalFloatRight = binding.imageView.mDrawableFloat.right
        originalFloatBottom = binding.imageView.mDrawableFloat.bottom
    }

    /** 处理点击事件 */
    override fun onNoDoubleClick(v: View?) {
        when (v?.id) {
            R.id.confirm -> {
                // Loading stays visible until an observer calls hideLoading.
                showLoading()

                viewModel?.let {
                    it.ocrImage(this@CroppingActivity, binding.imageView.getCropImage(currentRotation))
                }
                SensorUtils.onCommonTrack("class_photos_confirm_next_click")
            }

            R.id.back -> {
                finish()
                SensorUtils.onCommonTrack("class_photos_confirm_back_click")
            }

            R.id.rotate -> {
                // Each tap turns the frame 90° counterclockwise.
                currentRotation -= 90f
                binding.framelayout
                    .animate()
                    .rotation(currentRotation)
                    .setDuration(300)
                    .withEndAction {
                        // Example: after four taps the value is -360, and -360 % 360 is 0, so the
                        // view and counter are reset to 0; this looks the same and keeps the value
                        // in range for isLandscapeRotation.
                        if ((currentRotation % 360).toInt() == 0) {
                            binding.framelayout.setRotation(0f)
                            currentRotation = 0f
                        }
                        // Runs only after the animation ends, so the resize does not jump
                        // mid-turn.
                        adjustHeight()
                    }
                    .start()

                SensorUtils.onCommonTrack("class_photos_confirm_rotate_click")
            }

            else -> {}
        }
    }

    private fun adjustHeight() {
        val layoutParams = binding.framelayout.layoutParams
        if (isLandscapeRotation()) {
            adjustToLandscape(layoutParams)
        } else {
            adjustToPortrait(layoutParams)
        }
        binding.framelayout.setLayoutParams(layoutParams)
        // The new size is known once the frame has been laid out again.
        binding.framelayout.doOnNextLayout { updateDisplayImageSize() }
    }

    private fun isLandscapeRotation(): Boolean {
        // Only these two values are sideways, because the counter resets at a full turn.
        return currentRotation == -90f || currentRotation == -270f
    }

    private fun adjustToLandscape(layoutParams: ViewGroup.LayoutParams) {
        // Example: with a 1000×1500 frame, height becomes 1000, aspectRatio 1.5 and width 666.
        // Once rotated, the frame shows as 1000 wide and 666 tall, fitting the original width and
        // keeping the image's proportions.
        layoutParams.height = originalWidth
        val aspectRatio = originalHeight.toFloat() / originalWidth
        layoutParams.width = (originalWidth / aspectRatio).toInt()
        drawFloatLayerForLandscape()
    }

    private fun adjustToPortrait(layoutParams: ViewGroup.LayoutParams) {
        layoutParams.height = originalHeight
        layoutParams.width = originalWidth
        drawFloatLayerForPortrait()
    }

    private fun updateDisplayImageSize() {
        // Called from doOnNextLayout, so these are the sizes after the rotated frame was resized.
        displayImageWidth = binding.imageView.width
        displayImageHeight = binding.imageView.height
    }

    private fun drawFloatLayerForLandscape() {
        // Example: a 2340×1080 screen gives (2340 - 230) / 1080 ≈ 1.95, and each crop coordinate
        // is divided by it.
        val ratioForLandscape: Float = (DeviceUtils.getScreenHeight(this@CroppingActivity) - marginValue * 2).toFloat() / DeviceUtils.getScreenWidth(this@CroppingActivity)

        // Saves the current rectangle before scaling, so turning back to portrait can restore it.
        initFloatLocation()

        val rect = Rect(
            (binding.imageView.mDrawableFloat.left / ratioForLandscape).toInt(),
            (binding.imageView.mDrawableFloat.top / ratioForLandscape).toInt(),
            (binding.imageView.mDrawableFloat.right / ratioForLandscape).toInt(),
            (binding.imageView.mDrawableFloat.bottom / ratioForLandscape).toInt()
        )
        binding.imageView.setCropRect(rect)
    }

    private fun drawFloatLayerForPortrait() {
        val rect = Rect(
            originalFloatLeft,
            originalFloatTop,
            originalFloatRight,
            originalFloatBottom
        )
        binding.imageView.setCropRect(rect)
    }

    override fun onDrag() {
        // Dragging only records a tracking event here.
        SensorUtils.onCommonTrack("class_photos_confirm_drag_click")
    }
}
