/*
 * Builds a model from a JSON object; init reads three date fields but keeps none of the results in
 * properties.
 */
package com.prilano.citytv.phone.model

import com.prilano.fxlibrary.database.ModelNew
import org.json.JSONObject

class ScheduleModel(jsonObject: JSONObject?) : ModelNew(jsonObject) {

    init {
        optStringFromJson("tv_air_date")
        optStringFromJson("online_start_datetime")
        optStringFromJson(":online_end_datetime")
    }


}
