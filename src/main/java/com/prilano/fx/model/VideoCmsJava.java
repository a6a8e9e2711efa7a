/*
 * Parses a video CMS account entry and keeps a static registry of them. getVideoCmsAcId appends
 * each parsed entry to listofVideoCms, and for two exact names it copies account id, CMS id and
 * policy key into static strings. getVideoCMS then finds an entry by account id.
 */
package com.prilano.fx.model;

import com.prilano.fxlibrary.database.ModelNew;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoCmsJava extends ModelNew {
    /**
     * These statics start as "" and are only overwritten when getVideoCmsAcId meets a matching
     * name.
     */
    public static String CITYDRM = "";
    public static String CITYNONDRM = "";
    public static String CITYTVE = "";
    public static String CITYDRMPOLICYKEY = "";
    public static String CITYNONDRMPOLICYKEY = "";
    public static String CITYTVEPOLICYKEY = "";
    public static List<VideoCmsJava> listofVideoCms = new ArrayList<>();
    public String name = optStringFromJson("name");
    public String account_id = optStringFromJson("account_id");
    public String cms_id = optStringFromJson("cms_id");
    public String policy_key = optStringFromJson("policy_key");
    public String default_player_id = optStringFromJson("default_player_id");
    public String ssai_config_id = optStringFromJson("ssai_config_id");
    public static String drm_cmsid = "";
    public static String nondrm_cmsid = "";
    public static String citytve_cmsid = "";

    public VideoCmsJava(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    public static VideoCmsJava getVideoCMS(String account_id) {
        if (listofVideoCms.size() > 0) {
            for (VideoCmsJava item : listofVideoCms) {
                // The match is exact and case-sensitive. The first matching entry is returned, or
                // null when none match or the list is empty.
                if (item.account_id.equals(account_id)) {
                    return item;
                }
            }
        }
        return null;
    }

    public static void getVideoCmsAcId(JSONArray videoCmsArray) {
        // A null array counts as size 0, so nothing is added.
        int size = videoCmsArray != null ? videoCmsArray.length() : 0;
        VideoCmsJava cms_obj;
        for (int i = 0; i < size; i++) {
            JSONObject obj = videoCmsArray.optJSONObject(i);
            try {
                cms_obj = new VideoCmsJava(obj);
                // Entries are appended, never replaced, so calling this twice with the same array
                // lists each entry twice.
                listofVideoCms.add(cms_obj);
                // Names must match exactly. "FX AUTH" fills the three NONDRM statics and "FX
                // NON-AUTH" fills the three DRM ones, and a later entry with the same name
                // overwrites an earlier one.
                if (cms_obj.name.equals("FX AUTH")) {
                    CITYNONDRM = cms_obj.account_id;
                    nondrm_cmsid = cms_obj.cms_id;
                    CITYNONDRMPOLICYKEY = cms_obj.policy_key;
                }
                if (cms_obj.name.equals("FX NON-AUTH")) {
                    CITYDRM = cms_obj.account_id;
                    drm_cmsid = cms_obj.cms_id;
                    CITYDRMPOLICYKEY = cms_obj.policy_key;
                }
            } catch (Exception e) {
                // An entry whose constructor throws is not added, and the loop moves on to the
                // next one.
                e.printStackTrace();
            }
        }
    }

}
