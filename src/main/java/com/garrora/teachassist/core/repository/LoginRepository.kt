/*
 * Wraps the quick-login API and reports each outcome to the caller as a JSON string: code 200 with
 * phone or token fields on success, code 0 on failure. getLoginPhone first checks whether one-key
 * login is usable. If it is not, it runs the environment check before fetching the phone through
 * getPhone. quickLogin opens the phone-number login screen. Results arrive through SDK callbacks,
 * so the caller's lambda may run after these methods have returned.
 */
package com.garrora.teachassist.core.repository

import android.app.Activity
import android.graphics.Color
import com.garrora.teachassist.core.utils.Logger
import com.garrora.user.fusion.config.TalAccShareLoginConfig
import com.garrora.user.fusion.entity.TalAccErrorMsg
import com.garrora.user.fusion.entity.TalAccResp
import com.garrora.user.fusion.http.TalAccApiCallBack
import com.garrora.user.fusion.listener.TalAccQuickLoginListener
import com.garrora.user.fusion.manager.TalAccApiFactory
import com.garrora.user.fusion.manager.TalAccQuickLoginImp
import org.json.JSONObject

class LoginRepository{

    fun getLoginPhone(activity: Activity,callback:(String)->Unit){
        (TalAccApiFactory.getTalAccQuickLoginApi() as TalAccQuickLoginImp).apply {
            if (isOneKeyLoginUsable()){
                getPhone(activity,callback)
            }else{
                // When one-key login is not yet usable, the environment check must succeed before
                // the phone lookup is tried; a failed check sends {"code":0} instead.
                getCheckEnvAvailable(object : TalAccApiCallBack<String?>(){
                    override fun onSuccess(data: String?) {
                        getPhone(activity,callback)
                    }

                    override fun onError(resp: TalAccErrorMsg?) {
                        super.onError(resp)
                        Logger.d(resp?.toString())
                        callback(JSONObject().apply {
                            put("code",0)
                        }.toString())
                    }

                })
            }

        }
    }

    private fun getPhone(activity: Activity,callback:(String)->Unit){
        TalAccApiFactory.getTalAccQuickLoginApi().checkPhoneNumberLoginAvailable(activity,object : TalAccApiCallBack<TalAccResp.CheckPhoneNumberLogin?>(){
            override fun onSuccess(info: TalAccResp.CheckPhoneNumberLogin?) {
                Logger.d("${info}")
                // When info is null the callback is not invoked at all, so the caller receives no
                // answer in that case.
                info?.let {
                    callback(JSONObject().apply {
                        put("code",200)
                        put("phoneNumber",it.phoneNumber)
                        put("protocolName",it.protocolName)
                        put("protocolUrl",it.protocolUrl)
                    }.toString())
                }
            }

            override fun onError(resp: TalAccErrorMsg?) {
                Logger.d(resp?.toString())
                callback(JSONObject().apply {
                    put("code",0)
                }.toString())
            }

        })
    }

    fun quickLogin(activity: Activity,callback:(String)->Unit){
        // Styles the login button: the hex color string is parsed to an ARGB int, and the corner
        // radius is set to 1.
        val config = TalAccShareLoginConfig().setBtnLoginColor(Color.parseColor("#f13232")).setBtnLoginRadius(1);
        TalAccApiFactory.getTalAccQuickLoginApi().phoneNumberLogin(activity,config,object:TalAccQuickLoginListener(){
            override fun onLoginSuccess(tokenResp: TalAccResp.TokenResp?) {
                Logger.d( "${tokenResp}" )
                // Only a non-null token response reaches the callback, as
                // {"code":200,"tokenCode":...}; a null response produces no callback.
                tokenResp?.let {
                    callback(JSONObject().apply {
                        put("code",200)
                        put("tokenCode",it.code)
                    }.toString())
                }
            }

            override fun onLoginFail(msg: TalAccErrorMsg?) {
                Logger.d("${msg}" )
                callback(JSONObject().apply {
                    put("code",0)
                }.toString())
            }

        })
    }


}
