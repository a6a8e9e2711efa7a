/*
 * Wraps one image entry from a JSON object, keeping its type, width, height and the "uri" key
 * (stored as url) as strings, and finds an image of a given type in a list.
 */
package com.prilano.citytv.phone.model

import com.prilano.fxlibrary.database.ModelNew
import org.json.JSONObject

class ImageModel : ModelNew {

    val type: String
    val url: String
    val width: String
    val height: String

    constructor(jsonObject: JSONObject?) : super(jsonObject) {
        type = optStringFromJson("type")
        url = optStringFromJson("uri")
        width = optStringFromJson("width")
        height = optStringFromJson("height")
    }

    companion object {
        fun getElement(listimg: List<ImageModel>, typeName: String): ImageModel? {
            for (model in listimg) {
                // Returns the first match in list order; the comparison ignores case, so "Thumb"
                // matches "thumb".
                if (model.type.toLowerCase().equals(typeName, ignoreCase = true)) {
                    return model
                }
            }
            return null
        }
    }


}
