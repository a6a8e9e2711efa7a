/*
 * Parses a spotlight entry: id, title, description and color as strings, the "associated_show"
 * object as a ShowModel, and the "schedule" and "images" arrays as lists. spotlightModelList is a
 * static list that this class only declares.
 */
package com.prilano.fx.model;

import com.prilano.citytv.phone.model.ImageModel;
import com.prilano.fxlibrary.database.ModelNew;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Spotlightjava extends ModelNew {

    public static List<Spotlightjava> spotlightModelList = new ArrayList<>();
    public final String spotlight_id = optStringFromJson("id");
    public String title = optStringFromJson("title");
    public String description = optStringFromJson("description");
    public String color = optStringFromJson("color");

    public ShowModel show;
    public List<String> schedule;
    public List<ImageModel> image;

    public Spotlightjava(JSONObject jsonObject) {
        super(jsonObject);

        JSONObject showObject = json.optJSONObject("associated_show");
        // show is always built, even when "associated_show" is absent and showObject is null.
        show = new ShowModel(showObject);


        JSONArray schedulearr = json.optJSONArray("schedule");
        // schedule stays null when the array is absent or empty. The loop sits inside the try, so
        // one unreadable element stops it and only the entries before it are kept.
        if (schedulearr != null) {
            if (schedulearr.length() != 0) {
                schedule = new ArrayList<String>(schedulearr.length());
                try {
                    for (int j = 0; j < schedulearr.length(); ++j) {
                        String data = schedulearr.getString(j);
                        schedule.add(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        JSONArray imagearr = json.optJSONArray("images");
        if (imagearr != null) {
            if (imagearr.length() != 0) {
                // Same rule as schedule: image stays null for an absent or empty array, and a bad
                // element ends the loop early.
                image = new ArrayList<ImageModel>(imagearr.length());
                try {
                    for (int j = 0; j < imagearr.length(); ++j) {
                        ImageModel data = new ImageModel(imagearr.getJSONObject(j));
                        image.add(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
