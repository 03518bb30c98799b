package com.garrora.teachassist.core.camera;

import android.graphics.Bitmap;

/**
 * 相机接口
 */
public interface CameraListener {

    /**
     * 相机启动完成
     */
    void onCameraOpened();

    void onCameraPreviewTouch();

    /**
     * 相机UI隐藏
     */
    void onCameraClosed();

    /**
     * 拍照回调
     *
     * @param croppedImage 图片
     */
    void onTakePhoto(Bitmap croppedImage);

    /**
     * Reports brightness as a single flag; true means the preview was judged dark.
     */
    void onBrightnessCallback(boolean isDark);
}
