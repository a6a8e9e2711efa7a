/*
 * Holds device configuration parsed from JSON: minimum versions come from a "killswitch" object,
 * and an app id and endpoint come from "concurrency_monitoring". currentDeviceModel starts from an
 * empty object, so until it is replaced its versions are 0 and its app id and endpoint are "".
 */
package com.prilano.fx.model;

import com.prilano.fxlibrary.database.ModelNew;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceModelJava extends ModelNew {

    public static DeviceModelJava currentDeviceModel = new DeviceModelJava(new JSONObject());

    public String name = json.optString("name");
    public int version = json.optInt("version");
    public int min_app_version;
    public int min_api_version;
    public String app_id;
    public String endpoint;

    public JSONObject killswitch = json.optJSONObject("killswitch");
    public JSONObject concurrencymonitoring;

    public DeviceModelJava(JSONObject jsonObject) {
        super(jsonObject);

        if(null != killswitch) {
            try {
                // Both keys are required. If the first is missing neither is set; if the second is
                // missing only min_app_version is set. Anything not set keeps the int default of
                // 0.
                min_app_version = killswitch.getInt("min_app_version");
                min_api_version = killswitch.getInt("min_api_version");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            min_app_version = 0;
            min_api_version = 0;
        }

        concurrencymonitoring = json.optJSONObject("concurrency_monitoring");
        if(null != concurrencymonitoring) {
            try {
                // When the object exists but a key is missing, the strings not yet set stay null
                // rather than "".
                app_id = concurrencymonitoring.getString("app_id");
                endpoint = concurrencymonitoring.getString("endpoint");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } else {
            app_id = "";
            endpoint = "";
        }
    }
}
