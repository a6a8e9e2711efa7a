/*
 * Holds one scheduled airing read from JSON: title, date, start time, duration, episode, season,
 * the linked ShowModel and the new flag from the nested flag object.
 */
package com.prilano.citytv.phone.model

import com.prilano.fx.model.ShowModel
import com.prilano.fxlibrary.database.ModelNew
import org.json.JSONObject

class BroadcastSchedule(jsonObject: JSONObject) : ModelNew(jsonObject) {

    val title:String = json.optString("title")

    val date:String=json.optString("date")

    val start_time:String=json.optString("start_time")
    val duration:String=json.optString("duration")
    val episode:Int=json.optInt("episode")
    val season:Int =json.optInt("season")
    var show:ShowModel =ShowModel(json.optJSONObject("show"))
    /**
     * The flag object must be present, because the next initializer reads new from it and runs
     * after this one.
     */
    var flag: JSONObject = json.optJSONObject("flag")


    var new=flag.optBoolean("new")


    companion object
    {
        var listofschedule:MutableList<BroadcastSchedule>  = mutableListOf()

    }



}
