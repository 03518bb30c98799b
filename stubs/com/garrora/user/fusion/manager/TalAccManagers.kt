// Stand-in for the account SDK's managers (com.garrora.user.fusion, not served here): the operator's one-key
// login needs a SIM and the sign-in service, so this answers as a device without them: every call ends in the
// error callback at once.
package com.garrora.user.fusion.manager

import android.app.Activity
import android.content.Context
import com.garrora.user.fusion.config.TalAccSdkConfig
import com.garrora.user.fusion.config.TalAccShareLoginConfig
import com.garrora.user.fusion.entity.TalAccErrorMsg
import com.garrora.user.fusion.entity.TalAccResp
import com.garrora.user.fusion.http.TalAccApiCallBack
import com.garrora.user.fusion.listener.TalAccQuickLoginListener

class TalAccSdk private constructor() {
    fun init(appId: String, context: Context, config: TalAccSdkConfig) {}

    companion object {
        private val instance = TalAccSdk()
        @JvmStatic fun getInstance() = instance
    }
}

object TalAccApiFactory {
    private val quickLogin = TalAccQuickLoginImp()
    @JvmStatic fun getTalAccQuickLoginApi() = quickLogin
}

class TalAccQuickLoginImp {
    private val noEnv = TalAccErrorMsg(-1, "当前环境不支持一键登录")

    fun isOneKeyLoginUsable() = false

    fun getCheckEnvAvailable(callBack: TalAccApiCallBack<String?>) = callBack.onError(noEnv)

    fun checkPhoneNumberLoginAvailable(activity: Activity, callBack: TalAccApiCallBack<TalAccResp.CheckPhoneNumberLogin?>) =
        callBack.onError(noEnv)

    fun phoneNumberLogin(activity: Activity, config: TalAccShareLoginConfig, listener: TalAccQuickLoginListener) =
        listener.onLoginFail(noEnv)
}
