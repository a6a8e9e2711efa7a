/*
 * Parses one spotlight entry into its id, the associated show, a list of schedule strings and a
 * list of ImageModel objects built from the "images" array. Title, description and color are read
 * but not kept. Parse errors in the show, schedule or images are printed and then skipped, so a
 * failing element ends its loop and later elements are missing.
 */
package com.prilano.citytv.phone.model

import com.prilano.fx.model.ShowModel
import com.prilano.fxlibrary.database.ModelNew
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Spotlight @Throws(JSONException::class) constructor(jsonObject: JSONObject) : ModelNew(jsonObject) {

    val spotlight_id: String
    lateinit var show: ShowModel
    lateinit var schedule: MutableList<String>
    lateinit var image: MutableList<ImageModel>

    init {
        // Each construction replaces the shared list with a new empty one; the instance itself is
        // not added to it.
        spotlightModelList = ArrayList<Spotlight>()
        spotlight_id = optStringFromJson("id")
        optStringFromJson("title")
        optStringFromJson("description")
        optStringFromJson("color")
        val jsonObjectShow = json!!.optJSONObject("associated_show")
        try {
            show = ShowModel(jsonObjectShow)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val arrayschedule: JSONArray? = json.optJSONArray("schedule")
        // An absent or empty array leaves schedule unset, so reading it then throws; images and a
        // failed show behave the same way.
        if (arrayschedule != null && arrayschedule.length() != 0) {
            schedule = ArrayList(arrayschedule.length())
            try {
                for (i in 0 until arrayschedule.length()) {
                    val video = arrayschedule.getString(i)
                    schedule.add(video)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
        val arrayimg: JSONArray? = json.optJSONArray("images")
        if (arrayimg != null && arrayimg.length() != 0) {
            image = ArrayList(arrayimg.length())
            try {
                for (i in 0 until arrayimg.length()) {
                    val model = ImageModel(arrayimg.getJSONObject(i))
                    image.add(model)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }


    companion object {
        lateinit var spotlightModelList: List<Spotlight>
    }

}
