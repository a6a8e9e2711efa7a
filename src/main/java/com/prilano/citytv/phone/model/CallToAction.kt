/*
 * Wraps a JSON object in ModelNew and reads its label and url keys during construction.
 */
package com.prilano.citytv.phone.model

import com.prilano.fxlibrary.database.ModelNew
import org.json.JSONObject

class CallToAction(jsonObject: JSONObject) : ModelNew(jsonObject) {
    init {
        optStringFromJson("label")
        optStringFromJson("url")
    }
}
