/*
 * Wraps a JSON object in ModelNew and walks its cast array during construction; a missing cast key
 * gives a count of zero.
 */
package com.prilano.citytv.phone.model

import com.prilano.fxlibrary.database.ModelNew
import org.json.JSONObject

class CastMember(jsonObject: JSONObject) : ModelNew(jsonObject) {

    init {

        var cast = jsonObject.optJSONArray("cast")

        val count = cast?.length() ?: 0
        for (i in 0 until count) {
            val jsonObject = cast?.optJSONObject(i)
        }
    }
}
