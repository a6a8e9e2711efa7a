/*
 * Builds a model from JSON. It reads four text fields through ModelNew, keeps the raw resource_ids
 * array, and collects one BduModel per element of bdus in listBdus; the companion holds a shared
 * instance.
 */
package com.prilano.citytv.phone.model

import com.prilano.fxlibrary.database.ModelNew
import org.json.JSONArray
import org.json.JSONObject

class AdbModel(jsonObject: JSONObject?) : ModelNew(jsonObject) {


    companion object {
        /**
         * Built from empty JSON, so resource_ids is null and listBdus is empty.
         */
        var currentAdbModel = AdbModel(JSONObject())
    }

    val requestor_id: String = optStringFromJson("requestor_id")
    val header_prompt: String = optStringFromJson("header_prompt")
    val footer_prompt: String = optStringFromJson("footer_prompt")
    val software_statement: String = optStringFromJson("software_statement")
    val resource_ids: JSONArray? = jsonObject?.optJSONArray("resource_ids")
    /**
     * This must stay above the init block because Kotlin runs initializers in source order; below
     * it, the list would still be null when the loop adds to it.
     */
    val listBdus: MutableList<BduModel> = mutableListOf()

    init {
        val count = resource_ids?.length() ?: 0
        for (i in 0 until count) {
            val resource_id = resource_ids?.getString(i)!!
            println("VAl of Resource Id----->>>" + resource_id)
        }

        val bdus: JSONArray? = jsonObject?.optJSONArray("bdus")
        val bduCount = bdus?.length() ?: 0
        for (i in 0 until bduCount) {
            val bduObject = bdus!!.optJSONObject(i)
            listBdus.add(BduModel(bduObject))
        }
    }
}
