/*
 * Wraps a possibly null JSON object in ModelNew and walks its entitlements array during
 * construction. A null object or missing array gives zero iterations.
 */
package com.prilano.citytv.phone.model

import com.prilano.fxlibrary.database.ModelNew
import org.json.JSONObject

class EntitlementModel(jsonObject: JSONObject?) : ModelNew(jsonObject) {


    init {
        var entitlements = jsonObject?.optJSONArray("entitlements")

        val count = entitlements?.length() ?: 0
        for (i in 0 until count) {
            val jsonobj = entitlements?.optJSONObject(i)

        }
    }


}
