/*
 * Sends a named analytics event, with optional properties, to the Sensors Analytics SDK.
 */
package com.garrora.teachassist.core.trace

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject

object SensorUtils {
    fun onCommonTrack(eventName: String, params: Map<*, *>? = null) {
        try {
            // Without params the event is tracked with null properties; any thrown error is
            // printed and not rethrown.
            var json: JSONObject? = null
            if (params != null) {
                json = JSONObject(params)
            }
            SensorsDataAPI.sharedInstance().track(eventName, json)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
