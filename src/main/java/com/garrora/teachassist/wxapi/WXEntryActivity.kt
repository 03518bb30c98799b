/*
 * Handles the WeChat SDK callback after a share: the SDK result code is turned into a ShareResult
 * and posted as a sticky EventBus event, then the activity closes. Both onCreate and onNewIntent
 * pass the incoming intent to WXShareApi.handleIntent, with this activity as the event handler.
 */
package com.garrora.teachassist.wxapi

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.garrora.teachassist.core.bean.ShareResult
import com.garrora.teachassist.core.utils.DeviceUtils
import com.garrora.teachassist.core.utils.Logger
import com.garrora.teachassist.core.utils.WXShareApi
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus

/**
 * 微信分享回调
 */
class WXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DeviceUtils.setStatusBarFullTransparent(this)
        DeviceUtils.changeStatusIconColor(true,this)
        WXShareApi.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The activity's stored intent is replaced so it reflects the newest callback, not the one
        // that first created the activity.
        setIntent(intent)
        WXShareApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        if (resp != null) {
            Logger.d("WXEntryActivity", "share:${resp.errCode},${resp.errStr}")
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    // The event is sticky, so a subscriber that registers after this post still
                    // receives the latest result.
                    EventBus.getDefault().postSticky(ShareResult(-2))
                }

                BaseResp.ErrCode.ERR_OK -> {
                    EventBus.getDefault().postSticky(ShareResult(0))
                }

                else -> {
                    // Every other SDK error code is reported as -3.
                    EventBus.getDefault().postSticky(ShareResult(-3))
                }
            }
        }
        // This runs even when resp is null, so the activity never stays on screen.
        this.finish()
    }


}
