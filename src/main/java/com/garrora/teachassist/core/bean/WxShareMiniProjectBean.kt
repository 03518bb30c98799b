package com.garrora.teachassist.core.bean

/**
 * 微信小程序 分享参数
 *
 * @param appId 微信appId
 * @param userName 目标分享到、分踩用户原始id
 * @param path 跳转页面路径
 * @param title 分享标题 (不能为空)
 * @param description 描述
 * @param thumb 图片路径
 * @param miniProgramType 小程序类型
 * @param webpageUrl 网页路径 (不能为空)
 */
data class WxShareMiniProjectBean(
    val appId: String,
    val userName: String,
    val path: String,
    val title: String,
    val description: String,
    val thumb: String,
    val miniProgramType :Int,
    val webpageUrl: String,
)
