/*
 * Reads device settings from JSON: name, version, kill-switch minimum versions, and the
 * concurrency-monitoring app id and endpoint. Each init block fills the values of the object
 * declared just above it.
 */
package com.prilano.citytv.phone.model

import com.prilano.fxlibrary.database.ModelNew
import org.json.JSONException
import org.json.JSONObject

class DeviceModel(jsonObject: JSONObject?) : ModelNew(jsonObject) {

    val name: String = json.optString("name")
    val version: Int = json.optInt("version")
    var killswitch: JSONObject? = json.optJSONObject("killswitch")
    /**
     * Both stay 0 when killswitch is absent. If min_api_version fails to parse, min_app_version
     * keeps the value already read.
     */
    var min_app_version = 0
    var min_api_version = 0

    init {
        if (killswitch != null) {
            try {
                min_app_version = killswitch!!.getInt("min_app_version")

                min_api_version = killswitch!!.getInt("min_api_version")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    var concurrencymonitoring: JSONObject? = json.optJSONObject("concurrency_monitoring")

    /**
     * Both are set to empty strings when concurrency_monitoring is absent. If it is present but
     * getString throws, the property stays unset and reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var app_id: String
    lateinit var endpoint: String

    init {
        if (concurrencymonitoring != null) {
            try {
                app_id = concurrencymonitoring!!.getString("app_id")
                endpoint = concurrencymonitoring!!.getString("endpoint")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        } else {
            app_id = ""
            endpoint = ""
        }
    }

    companion object {

        var currentDeviceModel = DeviceModel(JSONObject())

    }

}
