// Stand-in for the account SDK's one-key login listener (com.garrora.user.fusion, not served here).
package com.garrora.user.fusion.listener

import com.garrora.user.fusion.entity.TalAccErrorMsg
import com.garrora.user.fusion.entity.TalAccResp

abstract class TalAccQuickLoginListener {
    abstract fun onLoginSuccess(tokenResp: TalAccResp.TokenResp?)
    abstract fun onLoginFail(msg: TalAccErrorMsg?)
}
