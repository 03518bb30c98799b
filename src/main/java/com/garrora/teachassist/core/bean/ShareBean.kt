package com.garrora.teachassist.core.bean

data class ShareBean(
    val onlyImage: Boolean,//是否只分享图片
    val type: Int,//分享类型
    val link: String,//分享链接
    val title: String,//分享标题
    val desc: String,//分享描述
)
