/*
 * Holds one OCR box as a list of [x, y] points and maps it back to unrotated screen coordinates.
 * One reversePoint overload first shrinks the points by a single aspect-preserving factor. Both
 * overloads then undo the rotation with RotationUtils against the screen size and keep the first
 * two points as the corners the getters read. Until a reversePoint call, every getter returns 0.
 */
package com.garrora.teachassist.core.bean

import android.content.Context
import com.garrora.teachassist.core.utils.DeviceUtils
import com.garrora.teachassist.core.utils.Logger
import com.garrora.teachassist.core.utils.RotationUtils

data class PosBean(
    val item_position: List<List<Int>>,
    val item_position_show: List<List<Int>>
) {
    /**
     * Starts as the raw OCR points, and each reversePoint call replaces it with the
     * rotation-reversed list.
     */
    private var originalPoints: List<List<Int>> = item_position
    /**
     * Both corners stay null until reversePoint runs, which is why the getters fall back to 0.
     */
    private var leftTopPoint: List<Int>? = null
    private var rightBottomPoint: List<Int>? = null

    fun reversePoint(context: Context, rotate: Int, ocrImageWidth: Int, ocrImageHeight: Int, displayImageWidth: Int, displayImageHeight: Int) {
        // 根据旋转方向获取屏幕尺寸
        val (screenWidth, screenHeight) = when (rotate) {
            90, 270 -> {
                DeviceUtils.getScreenWidth(context) to DeviceUtils.getScreenHeight(context)
            }
            0, 180 -> {
                DeviceUtils.getScreenWidth(context) to DeviceUtils.getScreenHeight(context)
            }
            else -> {
                DeviceUtils.getScreenWidth(context) to DeviceUtils.getScreenHeight(context)
            }
        }

        // 计算从OCR结果图片尺寸到显示图片尺寸的缩放比例
        val scaleX = displayImageWidth.toFloat() / ocrImageWidth.toFloat()
        val scaleY = displayImageHeight.toFloat() / ocrImageHeight.toFloat()
        // Using the smaller factor scales both axes equally. For example, OCR 1000x2000 shown at
        // 500x800 gives scaleX 0.5 and scaleY 0.4, so the point (100, 200) becomes (40, 80). A
        // zero OCR dimension makes the float division infinite or NaN instead of throwing.
        val scaleRatio = minOf(scaleX, scaleY) // 使用较小的缩放比例，保持长宽比

        Logger.d("PosBean", "OCR图片尺寸: ${ocrImageWidth}x${ocrImageHeight}")
        Logger.d("PosBean", "显示图片尺寸: ${displayImageWidth}x${displayImageHeight}")
        Logger.d("PosBean", "缩放比例: scaleX=$scaleX, scaleY=$scaleY, 使用统一缩放比例: $scaleRatio")
        Logger.d("PosBean", "原始OCR坐标: $item_position")

        // 将OCR结果图片坐标缩放到显示图片坐标系
        val scaledPoints = item_position.map { point ->
            val scaledX = (point[0] * scaleRatio).toInt()
            // toInt truncates toward zero, and every point needs at least two values or the
            // indexing throws.
            val scaledY = (point[1] * scaleRatio).toInt()
            listOf(scaledX, scaledY)
        }
        Logger.d("PosBean", "缩放后坐标: $scaledPoints")

        // 然后使用RotationUtils进行旋转反算，将旋转后的坐标还原到原始坐标系
        originalPoints = RotationUtils.reverseRotateScreenPoints(
            scaledPoints,
            rotate,
            screenWidth,
            screenHeight
        )

        // Needs at least two points, because index 0 is read as the top-left corner and index 1 as
        // the bottom-right.
        leftTopPoint = originalPoints[0]
        rightBottomPoint = originalPoints[1]

    }

    /**
     * Skips scaling and reverses the rotation on item_position exactly as given.
     */
    fun reversePoint(context: Context, rotate: Int) {
        // 根据旋转方向获取屏幕尺寸
        val (screenWidth, screenHeight) = when (rotate) {
            90, 270 -> {
                DeviceUtils.getScreenWidth(context) to DeviceUtils.getScreenHeight(context)
            }
            0, 180 -> {
                DeviceUtils.getScreenWidth(context) to DeviceUtils.getScreenHeight(context)
            }
            else -> {
                DeviceUtils.getScreenWidth(context) to DeviceUtils.getScreenHeight(context)
            }
        }

        // 使用RotationUtils进行旋转反算，将旋转后的坐标还原到原始坐标系
        originalPoints = RotationUtils.reverseRotateScreenPoints(
            item_position,
            rotate,
            screenWidth,
            screenHeight
        )

        leftTopPoint = originalPoints[0]
        rightBottomPoint = originalPoints[1]
    }

    fun getLeft(): Int = leftTopPoint?.get(0) ?: 0
    fun getTop(): Int = leftTopPoint?.get(1) ?: 0
    fun getRight(): Int = rightBottomPoint?.get(0) ?: 0
    fun getBottom(): Int = rightBottomPoint?.get(1) ?: 0
}
