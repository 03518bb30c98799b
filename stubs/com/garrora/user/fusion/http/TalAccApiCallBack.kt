// Stand-in for the account SDK's API callback (com.garrora.user.fusion, not served here).
package com.garrora.user.fusion.http

import com.garrora.user.fusion.entity.TalAccErrorMsg

abstract class TalAccApiCallBack<T> {
    abstract fun onSuccess(data: T)
    open fun onError(resp: TalAccErrorMsg?) {}
}
