/*
 * Sends WeChat share requests for an image, a web page or a mini program through the WeChat Open
 * SDK. init must run first, because it creates the shared api object that the share calls,
 * handleIntent and isInstallWeChat all read. Each share method checks that WeChat is installed,
 * builds a media object, wraps it in a WXMediaMessage and a SendMessageToWX.Req, and passes it to
 * api.sendReq. It returns 0 once sent, -1 when WeChat is missing and -3 for an empty image address
 * or a failed download. The two compression helpers keep thumbnails small.
 */
package com.garrora.teachassist.core.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.garrora.teachassist.core.R
import com.garrora.teachassist.core.bean.WxShareMiniProjectBean
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.CancellationException

object WXShareApi {

    private const val APP_ID = "YOUR_WECHAT_APP_ID"

    /**
     * Set only by init; reading it earlier throws, and isInstallWeChat turns that into false.
     */
    lateinit var api: IWXAPI

    private var miniProjectApi: IWXAPI? = null

    /**
     * 注册到微信
     */
    fun init(context: Context) {
        // Calling init again replaces api and registers one more receiver.
        api = WXAPIFactory.createWXAPI(context, APP_ID, true)
        val filter = IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")
        ContextCompat.registerReceiver(
            context,
            object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    // The app id is registered here, each time this refresh broadcast arrives,
                    // using whatever api is current at that moment.
                    api.registerApp(APP_ID)
                }
            },
            filter,
            ContextCompat.RECEIVER_EXPORTED
        )
    }

    /**
     * 处理微信传过来的Intent
     */
    fun handleIntent(intent: Intent, handler: IWXAPIEventHandler) {
        api.handleIntent(intent, handler)
    }

    /**
     * 分享图片到微信
     */
    suspend fun sharePhoto(context:Context,imageUrl:String?,isTimeline: Boolean):Int{
        // A null or empty address returns -3 before WeChat is checked, so this result takes
        // precedence over -1.
        if (TextUtils.isEmpty(imageUrl)) {
            Logger.d("","图片地址为空")
            return -3
        }

        if (!isInstallWeChat()) {
            return -1
        }

        // The name is shareData, a separator, then the current millis, so each download gets a
        // distinct name.
        val fileName = "shareData" + File.separator + System.currentTimeMillis()
        val file = FileDownloader.downloadToExternalFiles(context,imageUrl!!,fileName)
        if(file!=null){
            //定制化WXImageObject
            val imgObj = WXImageObject()
            // WeChat gets a content URI string instead of a file path; getFileUri first grants the
            // WeChat package read access to it.
            imgObj.imagePath = getFileUri(context,file)
            //定制化WXMediaMessage
            val msg = WXMediaMessage()
            msg.mediaObject = imgObj
            //定制化Req
            val req = SendMessageToWX.Req()
            req.transaction = "laoshibang"
            req.message = msg
            // isTimeline true posts to Moments (timeline), and false sends to a chat session.
            req.scene = if (isTimeline) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
            api.sendReq(req)
            return 0
        }else{
            return -3
        }
    }

    /**
     *  分享网页
     */
    @JvmOverloads
    fun shareUrl(context:Context,url:String?,title:String?,description:String?,isTimeline: Boolean,shareIcon:Int = 0):Int{
        //判断有无安装微信
        if (!isInstallWeChat()) {
            return -1
        }

        //定制化WXWebPageObject
        val web = WXWebpageObject()
        web.webpageUrl = url

        //定制化WXMediaMessage
        val msg = WXMediaMessage(web)
        msg.title = title
        msg.description = description

        //定制化Req
        val req = SendMessageToWX.Req()
        req.transaction = "laoshibang"
        req.message = msg

        //从res中获取缩略图
        val bmp: Bitmap? = if(shareIcon==0){
            BitmapFactory.decodeResource(context.resources, R.drawable.share_icon)
        }else{
            BitmapFactory.decodeResource(context.resources, shareIcon)
        }
        // thumbData stays null if the resource cannot be decoded or its PNG is 64 KB or larger. A
        // decoded bitmap is recycled inside scaleBmpToByteArray.
        val thumbData = if (bmp != null) {
            WXShareApi.scaleBmpToByteArray(bmp, true)
        } else {
            null
        }

        msg.thumbData = thumbData
        req.scene = if (isTimeline) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        api.sendReq(req)
        return 0
    }

    suspend fun shareWXMiniProgramObject(context:Context,miniProjectBean: WxShareMiniProjectBean):Int{
        //判断有无安装微信
        if (!isInstallWeChat()) {
            return -1
        }

        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl =  miniProjectBean.webpageUrl // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = miniProjectBean.miniProgramType// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = miniProjectBean.userName   // 小程序原始ID
        miniProgramObj.path =miniProjectBean.path           //小程序页面路径；
        val msg = WXMediaMessage(miniProgramObj)
        msg.title = miniProjectBean.title                   // 小程序消息title
        msg.description = miniProjectBean.description          // 小程序消息desc

        // A non-empty thumb address is downloaded and JPEG-compressed, which may leave thumbData
        // null. Otherwise the bundled share_icon is used. The scene below is always a chat
        // session.
        if(miniProjectBean.thumb.isNotEmpty()){
            // 异步下载和压缩缩略图
            msg.thumbData = downloadAndCompressThumb(context,miniProjectBean.thumb)

        }else{
            val bmp = BitmapFactory.decodeResource(context.resources, R.drawable.share_icon)
            msg.thumbData = WXShareApi.scaleBmpToByteArray(bmp!!, true)
        }


        val req = SendMessageToWX.Req()
        req.transaction = "laoshibang"
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession
        api.sendReq(req)
        return 0

    }

    // 异步下载并压缩缩略图
    private suspend fun downloadAndCompressThumb(context: Context, thumbUrl: String): ByteArray? {
        // Any failure here ends in null instead of an exception: a failed download, an undecodable
        // file, or output still over 128 KB. The share request is then still sent, without a
        // thumbnail.
        return try {
            val fileName = "thumb_${System.currentTimeMillis()}.jpg"
            // 使用FileDownloader下载到外部存储
            val file = FileDownloader.downloadToExternalFiles(context, thumbUrl, fileName)

            if (file != null) {
                // 从文件读取Bitmap并压缩
                val bitmap = BitmapFactory.decodeFile(file.absolutePath)
                // 删除临时文件
                file.delete()

                if (bitmap != null) {
                    val compressedData = compressBitmapToThumbSize(bitmap)
                    bitmap.recycle()

                    compressedData
                } else {
                    null
                }
            } else {
                null
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the caller's coroutine still stops; the general
            // Exception catch below would otherwise swallow it.
            throw e
        } catch (e: Exception) {
            Log.e("WXShareApi", "下载压缩缩略图失败: ${e.message}")
            null
        }
    }

    // 压缩Bitmap到专门的thumbData尺寸（≤128KB）
    private fun compressBitmapToThumbSize(bitmap: Bitmap): ByteArray? {
        // Tries JPEG quality 90, 80 and so on down to 10, and returns the first result of at most
        // 128 KB. Example: sizes of 200 KB at 90, 150 KB at 80 and 120 KB at 70 return the
        // quality-70 bytes. A result still over 128 KB at quality 10 gives null.
        var quality = 90
        var outputStream: ByteArrayOutputStream
        var byteArray: ByteArray

        do {
            outputStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
            byteArray = outputStream.toByteArray()
            outputStream.close()

            // 如果大小符合要求，或者质量已经很低了，就停止压缩
            if (byteArray.size <= 128 * 1024 || quality <= 10) {
                break
            }

            quality -= 10 // 减少质量，每次减少10
        } while (quality > 0)

        return if (byteArray.size > 128 * 1024) {
            null // 即使质量最低也无法达到要求
        } else {
            byteArray
        }
    }

    /**
     *  将图片压缩为PNG字节数组，超过64KB时返回null
     */
    fun scaleBmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray? {
        // PNG is lossless, so the quality argument has no effect. With needRecycle true, the
        // caller's bitmap is unusable after this call.
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bmp.recycle()
        }
        val result = output.toByteArray()
        // The limit is strict, so exactly 65,536 bytes returns null.
        return if (result.size < 64 * 1024) {
            try {
                output.close()
            } catch (e: Exception) {
                Log.e("Exception", e.message!!)
            }
            result
        } else {
            null
        }
    }

    fun isInstallWeChat(): Boolean {
        // The share methods call this before sendReq, so a missing WeChat or an uninitialised api
        // gives -1 instead of a crash.
        return try {
            api.isWXAppInstalled
        } catch (e: Exception) {
            Log.e("Exception", e.message!!)
            false
        }

    }

    private fun getFileUri(context: Context, file: File): String {
        // The authority must match a FileProvider the app declares; com.tencent.mm is the WeChat
        // package that receives read permission.
        val uri = FileProvider.getUriForFile(context, "com.garrora.teachassist.fileprovider", file)
        context.grantUriPermission("com.tencent.mm",uri , Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri.toString()
    }
}
