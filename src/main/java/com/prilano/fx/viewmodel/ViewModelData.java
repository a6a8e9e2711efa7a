/*
 * Fetches three JSON documents from HTTPS endpoints (config, shows and videos) and turns them into
 * model objects. Each init method runs a blocking request through readJsonFromNetworkAsync and
 * stores the parsed JSON in a field. The matching parse method must run afterwards, because
 * parseShowAPI and parseVideoAPI read only those fields. Parsed results go into static state: the
 * show and video lists here, plus the VideoCmsJava, DeviceModelJava and SettingsJava statics set
 * from the config. Every instance and caller therefore sees the most recent parse.
 */
package com.prilano.fx.viewmodel;

import android.app.Application;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.AndroidViewModel;

import com.prilano.citytv.phone.model.AdbModel;
import com.prilano.citytv.phone.model.BduModel;
import com.prilano.fx.AppActivity;
import com.prilano.fx.model.DeviceModelJava;
import com.prilano.fx.model.SettingsJava;
import com.prilano.fx.model.ShowModel;
import com.prilano.fx.model.VideoCmsJava;
import com.prilano.fx.model.VideoModelJava;
import com.prilano.library.network.OkHttp;
import com.prilano.library.util.Logs;

import io.reactivex.Single;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewModelData extends AndroidViewModel {
    /**
     * All three start as empty containers, so parsing before a successful fetch yields empty lists
     * rather than failing.
     */
    public JSONObject configJson = new JSONObject();
    public JSONArray showJson = new JSONArray() ;
    public JSONArray videoJson = new JSONArray() ;
    public List<VideoCmsJava> brightcoveAccounts;
    public AdbModel adb;
    public ShowModel show;
    /**
     * These lists are static, so they are shared by every instance and replaced wholesale by each
     * parse call.
     */
    public static ArrayList<ShowModel> showModelArrayList;
    public static ArrayList<VideoModelJava> videoplayList;
    public String url;

    public ViewModelData(Application application) {
        super(application);
    }

    /**
     * Fetches the config while the caller waits and returns the raw body, or an empty string on a
     * network failure. configJson is replaced only when the body parses as a JSON object;
     * otherwise the JSONException is swallowed and the previous value stays.
     */
    public String initConfigAPICall(){
        Uri.Builder builder= new Uri.Builder();
        builder.scheme("https").authority("www.videoportal.example").appendPath("wp-json").appendPath("rdm-content").appendPath("v1").appendPath("config").appendQueryParameter("device","android");
        String url= builder.build().toString();
        this.url = url;

        Pair<String,Exception> pair=readJsonFromNetworkAsync(url);
        String jsonString= (pair.second!=null? "" : pair.first);

        try {
            configJson=new JSONObject(jsonString);
        } catch (JSONException e) {

        }
        return jsonString;
    }
    /**
     * The request completes, blocking the caller, before this method returns. The Single only
     * emits the outcome already known: true when the body parsed as a JSON array, false otherwise.
     * Every network failure arrives here as an empty string and so gives false, and showJson is
     * left unchanged on false.
     */
    public Single<Boolean> initShowsAPICall(){
        Uri.Builder builder= new Uri.Builder();
        builder.scheme("https").authority("www.videoportal.example").appendPath("wp-json").appendPath("rdm-content").appendPath("v1").appendPath("shows");
        String url= builder.build().toString();
        Pair<String,Exception> pair=readJsonFromNetworkAsync(url);
        String jsonString= (pair.second!=null? "" : pair.first);

        try {
            showJson=new JSONArray(jsonString);
        } catch (JSONException e) {
            return Single.fromCallable(() -> false);
        }
        return Single.fromCallable(() -> true);
    }
    /**
     * Uses the same flow as initShowsAPICall for the videos endpoint, asking the server for at
     * most 20 entries through limit=20.
     */
    public Single<Boolean> initVideoAPICall(){
        Uri.Builder builder= new Uri.Builder();
        builder.scheme("https").authority("www.videoportal.example").appendPath("wp-json").appendPath("rdm-content").appendPath("v1").appendPath("videos").appendQueryParameter("limit","20");
        String url= builder.build().toString();
        Pair<String,Exception> pair=readJsonFromNetworkAsync(url);
        String jsonString= (pair.second!=null? "" : pair.first);

        try {
            videoJson=new JSONArray(jsonString);
        } catch (JSONException e) {
            return Single.fromCallable(() -> false);
        }
        return Single.fromCallable(() -> true);
    }
    /**
     * Replaces configJson with the given object and runs the four section handlers in order.
     * Returns true whenever the handlers complete without throwing.
     */
    public Boolean parseConfigAPI(JSONObject jsonObject) {
        configJson = jsonObject;
        videocmsCall(jsonObject);
        adobeCall(jsonObject);
        deviceCall(jsonObject);
        settingsCall(jsonObject);
        return true;
    }
    /**
     * Rebuilds the static show list from showJson, one ShowModel per entry in array order, and the
     * show field ends up holding the last one. An entry that is not a JSON object reaches
     * ShowModel as null.
     */
    public Boolean parseShowAPI() {
        showModelArrayList = new ArrayList<>(this.showJson.length());
        int dataLength= this.showJson != null? this.showJson.length() : 0;
        for (int i = 0; i < dataLength; i++) {
            JSONObject showObject= this.showJson.optJSONObject(i);
            show=new ShowModel(showObject);
            showModelArrayList.add(show);
        }
        return true;
    }
    public Boolean parseVideoAPI() {
        videoplayList = new ArrayList<>(this.videoJson.length());
        int dataLength= this.videoJson != null? this.videoJson.length() : 0;
        for (int i = 0; i < dataLength; i++) {
            this.videoJson.optJSONObject(i).optString("title");
            JSONObject videoObject=this.videoJson.optJSONObject(i);
             VideoModelJava videoModel = new VideoModelJava(videoObject);

            videoplayList.add(videoModel);
        }

         return true;
    }
    /**
     * Builds the accounts from the config's "videocms" array. An entry whose constructor throws
     * JSONException is added as null, so list indexes still match array indexes.
     */
    public void videocmsCall(JSONObject jsonObject){
        System.out.println("Value of Config Response===========>>>"+jsonObject.toString());
        JSONArray brightcoveAccountArray=jsonObject.optJSONArray("videocms");
        if(brightcoveAccountArray!=null){
            brightcoveAccounts=new ArrayList<>();
            if (brightcoveAccountArray.length() > 0){
                for (int i = 0; i < brightcoveAccountArray.length(); i++) {
                    JSONObject brightcoveAccountObject=brightcoveAccountArray.optJSONObject(i);
                    VideoCmsJava video = null;
                    try {
                        video=new VideoCmsJava(brightcoveAccountObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    brightcoveAccounts.add(video);
                }
            }
        }
        // Runs even when the config has no "videocms" array. In that case the static list receives
        // whatever brightcoveAccounts already held, which is null before any earlier success.
        VideoCmsJava.listofVideoCms=brightcoveAccounts;

    }
    public void adobeCall(JSONObject jsonObject){
        // The AdbModel is built from the "adobe" object. The bdus array is read from that same
        // object, and there is none without it.
        JSONObject adbObject=jsonObject.optJSONObject("adobe");
        // The model is built even when the config lacks an "adobe" object, and it then receives
        // null.
        adb=new AdbModel(adbObject);
        AdbModel adbModel = AdbModel.Companion.getCurrentAdbModel();
        adbModel.getResource_ids();
        JSONArray bduArray=adbObject != null ? adbObject.optJSONArray("bdus") : null;
        int bduArrayLength= bduArray != null? bduArray.length() : 0;
        for (int i = 0; i <bduArrayLength ; i++) {
            JSONObject bduObject= bduArray.optJSONObject(i);

            BduModel bduModel=new BduModel(bduObject);
            System.out.println("Value for Config Adobe--->>$imageModelObj");
        }
    }
    public void deviceCall(JSONObject jsonObject){
        JSONObject deviceObject=jsonObject.optJSONObject("device");
        // Replaces the shared current device model on every call. A config without a "device"
        // object passes null to the constructor.
        DeviceModelJava.currentDeviceModel =new DeviceModelJava(deviceObject);
    }
    /**
     * Replaces the static settings list with the config's array. Entries that fail to parse are
     * added as null.
     */
    public void settingsCall(JSONObject jsonObject){
        // The list is cleared first, so a config with no "settings" array leaves it empty rather
        // than stale.
        SettingsJava.settingsModelList.clear();
        JSONArray settingsArray=jsonObject.optJSONArray("settings");
        int settingsArrayLength= settingsArray != null? settingsArray.length() : 0;
        for (int i = 0; i <settingsArrayLength ; i++) {
            JSONObject settingsObject= settingsArray.optJSONObject(i);
            System.out.println("Value of Setttings Response===========>>>"+settingsObject);
            SettingsJava settingsData = null;
            try {
                settingsData=new SettingsJava(settingsObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SettingsJava.settingsModelList.add(settingsData);

        }

    }


    // Runs the request on an AsyncTask and blocks until it has finished.
    public static Pair<String,Exception> readJsonFromNetworkAsync(String url){
        // The returned pair holds the body in first or the failure in second. Both are null when a
        // successful response had no body, and the init methods pass that on as a null string.
        String jsonString=null;
        Exception exception=null;
        try{
            if(TextUtils.isEmpty(url)){
                exception=new IOException(AppActivity.NAME+".readJsonFileAsync() || invalid url="+url);
            }
            Request request=new Request.Builder().url(url).get().build();
            Task task=new Task();
            // get() waits for doInBackground to finish. An interruption, or a failure inside the
            // task, throws here and is caught below along with URL errors from the request
            // builder.
            Pair<String,Exception> pair=task.execute(request).get();
            if(pair.second==null){
                jsonString=pair.first;
            }else{
                exception=pair.second;
            }
        }catch (Exception ex){
            exception=ex;
            Logs.printStackTrace(ex);
        }

        return new Pair<>(jsonString,exception);
    }

    public static class Task extends AsyncTask<Request,Void,Pair<String,Exception>>{
        @Override
        protected Pair<String, Exception> doInBackground(Request... requests) {
            // Only the first request is used; any further ones are ignored.
            Request request=(requests!=null && requests.length!=0? requests[0] : null);
            if(request==null){
                return new Pair<>(null,new IOException("Request is null"));
            }

            try (Response response= OkHttp.getOkHttpClient().newCall(request).execute()) {
                // A task cancelled while the call was running reports an error instead of a body.
                // The response is closed on every path.
                if(isCancelled()){
                    return new Pair<>(null,new IOException("AsyncTask is cancelled"));
                }
                if(response.isSuccessful()){
                    ResponseBody responseBody=response.body();
                    if(responseBody==null){
                        // A successful response without a body yields no string and no error.
                        return new Pair<>(null,null);
                    }
                    String jsonString=responseBody.string();
                    responseBody.close();
                    return new Pair<>(jsonString,null);
                }else{
                    // Any non-2xx status becomes an IOException naming the code, for example
                    // "Response code: 404".
                    return new Pair<>(null,new IOException("Response code: "+response.code()));
                }
            }catch (Exception ex){
                // Exceptions from the call or the body read are returned rather than thrown, so
                // readJsonFromNetworkAsync receives them in pair.second.
                return new Pair<>(null,ex);
            }
        }
    }
    public  List<VideoCmsJava> getBrightcoveAccounts() {
        return this.brightcoveAccounts;
    }
    public AdbModel getAdb() {
        return this.adb;
    }
    public ShowModel getShow() {
        return this.show;
    }
    /**
     * Returns the static list, so it reflects the most recent parseShowAPI from any instance, or
     * null if none has run.
     */
    public ArrayList<ShowModel> getShows() {
        return showModelArrayList;
    }
}
