// Stand-in for Huawei's ad identifier client (com.huawei.hms.ads.identifier, not served here): answers as a
// device where ad tracking is limited, with the all-zero OAID.
package com.huawei.hms.ads.identifier

import android.content.Context

object AdvertisingIdClient {
    class Info(val id: String)

    @JvmStatic fun getAdvertisingIdInfo(context: Context) = Info("00000000-0000-0000-0000-000000000000")
}
