/*
 * Parses one settings entry whose "value" string is itself JSON, filling either uri and plaintext
 * or package_name and server_url depending on which key names the text contains. A shared list
 * holds the parsed entries, and getElement looks them up by type.
 */
package com.prilano.citytv.phone.model

import com.prilano.fxlibrary.database.ModelNew
import org.json.JSONException
import org.json.JSONObject

class Settings @Throws(JSONException::class) constructor(jsonObject: JSONObject) : ModelNew(jsonObject) {

    val type: String
    val sVal: String
    lateinit var uri: String
    lateinit var plaintext: String
    lateinit var packagename: String
    lateinit var server_url: String

    init {
        type = optStringFromJson("type")
        // The "value" field itself holds a JSON object
        sVal = optStringFromJson("value")
        val jsonObj = JSONObject(sVal)
        // The checks search the raw text, so a key name that appears only inside some value also
        // counts; whichever pair is not filled stays unset and throws if read.
        if (sVal.contains("uri") && sVal.contains("plaintext")) {
            uri = jsonObj.getString("uri")
            plaintext = jsonObj.getString("plaintext")
        } else if (sVal.contains("package_name") && sVal.contains(("server_url"))) {
            packagename = jsonObj.getString("package_name")
            server_url = jsonObj.getString("server_url")
        }
    }

    companion object {
        var settingsModelList:  ArrayList<Settings> = ArrayList()
        fun getElement(typeName: String): Settings? {
            for (value in settingsModelList) {
                if (value.type.toLowerCase().equals(typeName, ignoreCase = true)) {
                    return value
                }
            }
            return null
        }
    }
}
