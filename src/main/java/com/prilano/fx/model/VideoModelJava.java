/*
 * Builds a video record from a JSON node by copying the nested "cmsinfo" and "schedule" objects
 * and the "images" array into flat public fields. The field initializers for video_id, title and
 * description run right after super(node) returns, and the constructor body then fills in the
 * rest. Missing optional keys fall back to defaults such as -1 for ids, 0 for duration and false
 * for flags.
 */
package com.prilano.fx.model;

import com.prilano.citytv.phone.model.ImageModel;
import com.prilano.fxlibrary.database.ModelNew;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoModelJava extends ModelNew {
    public String bc_id;

    public String account_id;

    public String referenceid;

    public int position = 1;

    public int show_id;

    public ShowModel show;

    public int duration;

    public Boolean drm;
    public String contentprovider;
    public String tier;
    public String media_type;
    public String episode;
    public String season;
    public String genre;
    public String sub_genre;
    /**
     * Defaults to -1 when "id" is absent or can't be read as a number, so -1 marks an unknown
     * video.
     */
    public int video_id = json.optInt("id", -1);
    public String source;
    public String title = optStringFromJson("title");
    public String description = optStringFromJson("description");
    public String date;
    public ImageModel postermodel;
    public ImageModel thumbnailmodel;
    public String tv_air_date;
    public String online_start_datetime;
    public String online_end_datetime;

    public JSONObject cms;
    public JSONObject scheduleinfo;
    public String permalink;
    public JSONArray images;
    public Boolean sponsored;

    public VideoModelJava(JSONObject node) {
        super(node);
        cms = json.optJSONObject("cmsinfo");
        if(cms != null){
            try {
                // getString throws on a missing key, and the catch then leaves this field and
                // every later field in the block null. replace removes each "null" substring, so a
                // value of "null" becomes "".
                account_id = cms.getString("account_id").replace("null", "");
                referenceid = cms.getString("reference_id").replace("null", "");
                bc_id = cms.getString("id").replace("null", "");
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            account_id = "";
            referenceid = "";
            bc_id = "";
        }

        images = json.optJSONArray("images");
        int size = 0;

        if (images != null) {
            size = images.length();
        }
        // Each image is sorted by its type. When several images share a type, the last one in the
        // array wins, and a missing array leaves both models null.
        for(int i=0; i< size ; i++) {
            JSONObject imgobj = images.optJSONObject(i);
            ImageModel image = new ImageModel(imgobj);
            if(image.getType().equals("thumbnail")){
                thumbnailmodel = image;
            }
            if(image.getType().equals("poster")){
                postermodel = image;
            }
        }


        scheduleinfo = json.optJSONObject("schedule");
        if(scheduleinfo != null){
            try {
                tv_air_date = scheduleinfo.getString("tv_air_date").replace("null", "");
                online_start_datetime = scheduleinfo.getString("online_start_datetime").replace("null", "");
                online_end_datetime = scheduleinfo.getString("online_end_datetime").replace("null", "");
            }catch (JSONException e){
                e.printStackTrace();
            }
        }else{
            tv_air_date ="";
            online_end_datetime = "";
            online_start_datetime = "";
        }

        media_type = optStringFromJson("mediatype");
        // optInt without a fallback gives 0 when the key is absent, and
        // WatchedContent.getProgressPercentage treats 0 as an unknown length.
        duration = json.optInt("duration");
        // optBoolean returns a primitive that is autoboxed, so both drm and sponsored are non-null
        // after construction.
        drm = json.optBoolean("drm");
        episode = optStringFromJson("episode");
        season = optStringFromJson("season");
        genre = optStringFromJson("genre");
        sub_genre = optStringFromJson("subgenre");
        tier = optStringFromJson("tier");
        show_id = json.optInt("show_id", -1);
        source = optStringFromJson("source");
        date = optStringFromJson("date");
        permalink = optStringFromJson("permalink");
        sponsored = json.optBoolean("sponsored", false);
        contentprovider = optStringFromJson("content_provider");

    }

}
