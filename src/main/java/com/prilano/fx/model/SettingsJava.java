/*
 * Parses one settings entry whose "value" holds a JSON object as text, filling only the fields for
 * the kind of setting it finds there. getElement looks up entries by type in the static
 * settingsModelList.
 */
package com.prilano.fx.model;

import com.prilano.fxlibrary.database.ModelNew;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsJava extends ModelNew {
    public static List<SettingsJava> settingsModelList = new ArrayList<>();
    public final String type = optStringFromJson("type");
    public String uri;
    public String plaintext;
    public String packagename;
    public String server_url;
    public String c3;
    public String comscoreId;
    public String secret;
    public final String sVal = optStringFromJson("value");


    public SettingsJava(JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        // Throws JSONException out of the constructor when the "value" text is not a JSON object.
        JSONObject jsonObjectSettings = new JSONObject(sVal);
        // The kind is chosen by substring tests on the raw text, and the first match wins. For
        // example, text containing both "uri" and "plaintext" fills only those two fields, and a
        // branch's getString throws if its key is absent.
        if (sVal.contains("uri") && sVal.contains("plaintext")) {
            uri = jsonObjectSettings.getString("uri");
            plaintext = jsonObjectSettings.getString("plaintext");
        } else if (sVal.contains("package_name") && sVal.contains("server_url")) {
            packagename = jsonObjectSettings.getString("package_name");
            server_url = jsonObjectSettings.getString("server_url");
        } else if (sVal.contains("id") && sVal.contains("secret") && sVal.contains("c3")) {
            comscoreId = jsonObjectSettings.getString("id");
            secret = jsonObjectSettings.getString("secret");
            c3 = jsonObjectSettings.getString("c3");
        }
    }

     public static SettingsJava getElement(String type) {
        for (SettingsJava p : settingsModelList) {
            // Matching ignores case. The first matching entry is returned, or null when none
            // match.
            if (p.type.toLowerCase().equalsIgnoreCase(type)) {
                return p;
            }
        }
        return null;
    }


}
