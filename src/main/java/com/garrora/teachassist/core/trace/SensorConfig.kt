/*
 * Holds the event names passed to the analytics tracker, grouped by screen: the photo cutting
 * page, its confirm page and the practice correction page. Page views end in _show and taps end in
 * _click.
 */
package com.garrora.teachassist.core.trace

/**
 * The values are const, so the compiler inlines them at every use site; changing a string changes
 * the event name sent to the tracker.
 */
object SensorConfig {
    /**
     * 切图页浏览
     */
    const val EVENT_CLASS_PHOTOS_SHOW = "class_photos_show"

    /**
     * 切图页补光
     */
    const val EVENT_CLASS_PHOTOS_LIGHT_CLICK = "class_photos_light_click"

    /**
     * 切图页完成上传
     */
    const val EVENT_CLASS_PHOTOS_UPLOAD_CLICK = "class_photos_upload_click"

    /**
     * 切图页选题目
     */
    const val EVENT_CLASS_PHOTOS_HISTORY_CLICK = "class_photos_history_click"

    /**
     * 切图确认页浏览
     */
    const val EVENT_CLASS_PHOTOS_CONFIRM_SHOW = "class_photos_confirm_show"

    /**
     * 切图确认页返回
     */
    const val EVENT_CLASS_PHOTOS_CONFIRM_BACK_CLICK = "class_photos_confirm_back_click"

    /**
     * 切图确认页下一题
     */
    const val EVENT_CLASS_PHOTOS_CONFIRM_NEXT_CLICK = "class_photos_confirm_next_click"

    /**
     * 切图确认页旋转
     */
    const val EVENT_CLASS_PHOTOS_CONFIRM_ROTATE_CLICK = "class_photos_confirm_rotate_click"

    /**
     * 切图确认页拖动
     */
    const val EVENT_CLASS_PHOTOS_CONFIRM_DRAG_CLICK = "class_photos_confirm_drag_click"

    /**
     * 切图确认页确定
     */
    const val EVENT_CLASS_PHOTOS_CONFIRM_CLICK = "class_photos_confirm_click"

    /**
     * 练习批改页浏览
     */
    const val EVENT_CLASS_CORRECT_SHOW = "class_correct_show"

    /**
     * 练习批改请教拍照
     */
    const val EVENT_CLASS_CORRECT_PHOTO_CLICK = "class_correct_photo_click"

    /**
     * 练习批改请教相册
     */
    const val EVENT_CLASS_CORRECT_ALBUM_CLICK = "class_correct_album_click"

    /**
     * 练习批改去看报告
     */
    const val EVENT_CLASS_CORRECT_REPORT_CLICK = "class_correct_report_click"

}
