/*
 * Drives a CameraX back-camera session inside a PreviewView and reports camera events to a
 * CameraListener. After the view is laid out, it sizes the preview, analysis and capture use cases
 * to the view's aspect ratio, then fetches the camera provider and binds them. Analysis frames
 * feed a brightness check at most about once a second, and touches start focus and metering at the
 * touched point. takePicture decodes and rotates a still and hands a Bitmap to the listener on the
 * main thread. The two boolean flags stop repeated binds and overlapping captures; release must
 * come last, since it unbinds and shuts down the executor.
 */
package com.garrora.teachassist.core.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.util.Size
import android.view.MotionEvent
import android.view.View
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.MeteringPointFactory
import androidx.camera.core.Preview
import androidx.camera.core.TorchState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.garrora.teachassist.core.utils.ImageUtils
import com.garrora.teachassist.core.widget.FocusView
import java.util.concurrent.Executors
import java.util.concurrent.ExecutorService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CameraController(internal var previewView: PreviewView) {
    companion object {
        private const val TAG = "CameraPreview"
    }

    /**
     * Taken from previewView in init; startPreview casts it to LifecycleOwner, so a context that
     * is not one makes binding throw, which startPreview catches.
     */
    private var context: Context

    private var cameraProvider: ProcessCameraProvider? = null

    private var preview: Preview? = null

    private var imageAnalysis: ImageAnalysis? = null

    private var imageCapture: ImageCapture? = null

    private var camera: Camera? = null

    /**
     * Only a seed: realHeight stays 1280 and the init block sets realWidth = 1280 × viewWidth /
     * viewHeight, so a 1080×1920 view gives 0.5625 × 1280 = 720, a 720×1280 target.
     */
    private var realWidth: Int = 1280

    private var realHeight: Int = 1280


    /**
     * Runs both the analyzer and the capture callback, so frames and stills are handled one at a
     * time off the main thread; release shuts it down.
     */
    private val cameraExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Set at construction, so the first brightness check comes at least one second after the
     * controller is built.
     */
    private var startCheckBrightnessTime = System.currentTimeMillis()

    internal var listener: CameraListener? = null

    private var isStartingPreview = false

    internal var isTakingPicture = false

    private var mFocusView: FocusView? = null

    init {
        context = previewView.context
        // Posted so the view has been measured; width and height read before layout would not give
        // the view's aspect ratio.
        previewView.post {
            val realScale = previewView.width * 1.0f / previewView.height
            realWidth = (realHeight * realScale).toInt()

            imageAnalysis =
                ImageAnalysis.Builder().setTargetResolution(Size(realWidth, realHeight))
                    .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888)
                    .build()

            imageCapture = ImageCapture.Builder().setTargetResolution(Size(realWidth, realHeight))
                .build()

            imageAnalysis?.setAnalyzer(cameraExecutor) {
                // With no listener the frame is closed at once; CameraX delivers no new frame to
                // the analyzer until the current one is closed.
                val listener = listener ?: run { it.close(); return@setAnalyzer }
                //检测亮度大于1秒一次
                if (System.currentTimeMillis() - startCheckBrightnessTime > 1000) {

                    // Copies the whole plane-0 RGBA buffer; the timestamp is reset only after a
                    // frame has actually been sampled.
                    val bytes = it.planes[0].buffer.run {
                        ByteArray(remaining()).apply { get(this) }
                    }
                    startCheckBrightnessTime = System.currentTimeMillis()
                    val isDark = ImageUtils.isDark(bytes, realWidth, realHeight)

                    CoroutineScope(Dispatchers.Main).launch {
                        listener.onBrightnessCallback(isDark)
                    }
                }

                // Closing is posted to the main thread, after the brightness dispatch, so the next
                // frame waits until the main thread runs this.
                CoroutineScope(Dispatchers.Main).launch { it.close() }
            }

            preview = Preview.Builder().setTargetResolution(Size(realWidth, realHeight)).build()

            preview?.setSurfaceProvider(previewView.surfaceProvider)

            val cameraProviderFuture = ProcessCameraProvider.getInstance(context)

            // Runs on the main executor; until it does, cameraProvider is null and startPreview
            // returns without binding.
            cameraProviderFuture.addListener({
                cameraProvider = cameraProviderFuture.get()

                startPreview()
            }, ContextCompat.getMainExecutor(context))
        }
        // On ACTION_DOWN, centres the focus view on the finger, starts its animation, then maps
        // the touch through the preview's metering point factory for focus and metering. Before a
        // camera is bound it returns false, so the rest of that gesture is not delivered here;
        // otherwise every event is consumed.
        previewView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when(event?.action){
                    MotionEvent.ACTION_DOWN -> {
                        listener?.onCameraPreviewTouch()
                        val focusViewWidth = mFocusView?.width?:0
                        val focusViewHeight = mFocusView?.height?:0
                        mFocusView?.x = event.x-focusViewWidth/2f
                        mFocusView?.y = event.y-focusViewHeight/2f
                        mFocusView?.beginFocus()
                        val camera = camera ?: return false
                        val factory:MeteringPointFactory = previewView.meteringPointFactory
                        val point = factory.createPoint(event.x, event.y)
                        val action = FocusMeteringAction.Builder(point).build()
                        camera.cameraControl.startFocusAndMetering(action)
                    }
                    MotionEvent.ACTION_UP->{

                    }
                }
                return true
            }

        })
    }

    /**
     * Only OPEN and CLOSED reach the listener; the other states are ignored.
     */
    private val cameraStateObserver = Observer<CameraState> {
        when (it.type) {
            CameraState.Type.PENDING_OPEN -> {
            }
            CameraState.Type.OPENING -> {
            }
            CameraState.Type.OPEN -> {
                listener?.onCameraOpened()
            }
            CameraState.Type.CLOSING -> {
            }
            CameraState.Type.CLOSED -> {
                listener?.onCameraClosed()
            }
        }
    }


    fun startPreview() {
        if (cameraProvider == null) {
            return
        }
        try {
            // Repeated calls do not rebind. Only stopPreview or a failed bind clears this flag.
            if (isStartingPreview) {
                return
            }
            isStartingPreview = true
            // Clears every use case bound to the shared provider, not only this controller's, so
            // the bind below starts from a clean state.
            cameraProvider?.unbindAll()
            camera =
                cameraProvider?.bindToLifecycle(
                    context as LifecycleOwner,
                    CameraSelector.DEFAULT_BACK_CAMERA,
                    preview,
                    imageAnalysis,
                    imageCapture
                )
            // Registered with the view's context as the lifecycle owner; stopPreview removes it
            // again.
            camera?.cameraInfo?.cameraState?.observe(
                previewView.context as LifecycleOwner,
                cameraStateObserver
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Nothing was bound, so a later call may try again.
            isStartingPreview = false
        }
    }

    fun stopPreview() {
        isStartingPreview = false
        // Unbinds only this controller's three use cases; the provider and the camera reference
        // are kept, so startPreview can bind again.
        cameraProvider?.unbind(preview, imageAnalysis, imageCapture)
        camera?.cameraInfo?.cameraState?.removeObserver(cameraStateObserver)
    }

    //开启拍摄按键灯
    fun turnLightOn(isOpen: Boolean) {
        // When camera is null this check is false, but the torch branches below then find no state
        // and do nothing.
        if (camera?.cameraInfo?.hasFlashUnit() == false) {
            return
        }
        when {
            //闪光灯为关闭状态并且需要开灯
            camera?.cameraInfo?.torchState?.value == TorchState.OFF && isOpen -> {
                camera?.cameraControl?.enableTorch(true)
            }
            //闪光灯为开启状态并且需要关灯
            camera?.cameraInfo?.torchState?.value == TorchState.ON && !isOpen -> {
                camera?.cameraControl?.enableTorch(false)
            }
        }
    }

    fun takePicture() {
        // Cleared after the bitmap is delivered on success, or in onError.
        if (isTakingPicture) return
        isTakingPicture = true

        imageCapture?.takePicture(
            cameraExecutor,
            object : ImageCapture.OnImageCapturedCallback() {
                override fun onCaptureSuccess(image: ImageProxy) {
                    super.onCaptureSuccess(image)

                    CoroutineScope(Dispatchers.Main).launch {

                        // Plane 0 holds the encoded still, which is decoded and rotated by
                        // rotationDegrees; with 90, a 1280×720 decode becomes 720×1280.
                        val bitmap = withContext(Dispatchers.IO) {
                            val bytes = image.planes[0].buffer.run {
                                ByteArray(remaining()).apply { get(this) }
                            }
                            val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                            val matrix = Matrix()
                            matrix.setRotate(image.imageInfo.rotationDegrees.toFloat())
                            val result = Bitmap.createBitmap(
                                bmp,
                                0, 0, bmp.width, bmp.height, matrix, true
                            )

                            // createBitmap can hand back the source itself when the matrix changes
                            // nothing, so the source is recycled only when a new bitmap was made.
                            if (result != bmp) {
                                bmp.recycle()
                            }

                            // The rotated image is passed to ImageUtils.getSubBitmap with the
                            // preview's current width and height.
                            ImageUtils.getSubBitmap(
                                result, previewView.width,
                                previewView.height
                            )
                        }
                        // Closed only after decoding, because the buffer belongs to the ImageProxy
                        // and is invalid once it is closed.
                        image.close()
                        listener?.onTakePhoto(bitmap)
                        isTakingPicture = false
                    }
                }

                override fun onError(exception: ImageCaptureException) {
                    super.onError(exception)
                    isTakingPicture = false
                }
            })

    }

    fun setCameraListener(listener: CameraListener) {
        this.listener = listener
    }

    /**
     * The touch handler moves this view and release calls its onDestroy.
     */
    fun setFocusView(focusView: FocusView) {
        mFocusView = focusView
    }

    /**
     * stopPreview runs before the executor shuts down; after this the analyzer and capture
     * callbacks have no executor to run on.
     */
    fun release() {
        stopPreview()
        mFocusView?.onDestroy()
        cameraExecutor.shutdown()
    }
}
