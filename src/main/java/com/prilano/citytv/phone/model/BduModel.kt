/*
 * Reads an entry's id plus the type and url of its nested image object, and keeps a shared list
 * that can be searched by id.
 */
package com.prilano.citytv.phone.model

import com.prilano.fxlibrary.database.ModelNew
import org.json.JSONObject

class BduModel(jsonObject: JSONObject?) : ModelNew(jsonObject) {

    val id: String = optStringFromJson("id")
    /**
     * The JSON must be non-null and contain an image object, or construction throws.
     */
    val imageObj: JSONObject = jsonObject!!.optJSONObject("image")
    val type: String = imageObj.optString("type")
    val url: String = imageObj.optString("url")

    companion object {
        val bduModelList: MutableList<BduModel> = mutableListOf()


        // Returns the first entry whose id matches s ignoring case, so id "Abc" matches "aBC".
        // Returns null if none match.
        fun getBduElement(s: String): BduModel? {
            for (bdu in bduModelList) {
                if (bdu.id.toLowerCase().equals(s, true)) return bdu
            }
            return null
        }

    }
}
