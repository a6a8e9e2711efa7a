/*
 * Holds one video account entry (name, account id, CMS id, default player id and policy key).
 * Shared companion fields keep the account id, CMS id and policy key for three named accounts.
 * getVideoCmsAcId must run on a JSON array before those fields hold anything but empty strings.
 * getVideoCMS searches listofVideoCms by account id.
 */
package com.prilano.citytv.phone.model

import com.prilano.fxlibrary.database.ModelNew
import org.json.JSONArray
import org.json.JSONObject

class VideoCMS(jsonObject: JSONObject?) : ModelNew(jsonObject) {

    val name: String
    val account_id: String
    val cms_id: String
    val default_player_id: String
    val policy_key: String

    init {
        name = optStringFromJson("name")
        account_id = optStringFromJson("account_id")
        cms_id = optStringFromJson("cms_id")
        default_player_id = optStringFromJson("default_player_id")
        policy_key = optStringFromJson("policy_key")
    }

    companion object {
        var CITYTVE = ""
        var CITYNONDRM = ""
        var CITYDRM = ""
        var citytve_cmsid = ""
        var nondrm_cmsid = ""
        var drm_cmsid = ""
        var CITYTVEPOLICYKEY = ""
        var CITYNONDRMPOLICYKEY = ""
        var CITYDRMPOLICYKEY = ""
        var listofVideoCms: List<VideoCMS> = ArrayList()

        fun getVideoCMS(accountid: String): VideoCMS? {
            if (listofVideoCms.size > 0) {
                for (value in listofVideoCms) {
                    // Exact, case-sensitive match; the first matching entry wins, and an empty
                    // list gives null.
                    if (value.account_id.equals(accountid))
                        return value
                }
            }
            return null
        }

        fun getVideoCmsAcId(arr: JSONArray) {
            for (i in 0 until arr.length()) {
                // optJSONObject gives null for an element that is not an object, and that null is
                // passed to the constructor as is.
                val obj: JSONObject? = arr.optJSONObject(i)
                val videoCms = VideoCMS(obj)
                // Names are compared ignoring case, so "city drm" matches; if several elements
                // share a name, the last one's values remain.
                if (videoCms.name.toLowerCase().equals("City Non-DRM", ignoreCase = true)) {
                    CITYNONDRM = videoCms.account_id
                    nondrm_cmsid = videoCms.cms_id
                    CITYNONDRMPOLICYKEY = videoCms.policy_key
                }
                if (videoCms.name.toLowerCase().equals("City DRM", ignoreCase = true)) {
                    CITYDRM = videoCms.account_id
                    drm_cmsid = videoCms.cms_id
                    CITYDRMPOLICYKEY = videoCms.policy_key
                }
                if (videoCms.name.toLowerCase().equals("City TVE", ignoreCase = true)) {
                    CITYTVE = videoCms.account_id
                    citytve_cmsid = videoCms.cms_id
                    CITYTVEPOLICYKEY = videoCms.policy_key
                }
            }
        }
    }
}
