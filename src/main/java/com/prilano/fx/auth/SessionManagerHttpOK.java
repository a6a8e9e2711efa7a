package com.prilano.fx.auth;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.prilano.fx.AppActivity;
import com.prilano.fx.model.VideoModelJava;
import com.prilano.library.network.OkHttp;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * All state is static and shared by every caller, so only one session id is held at a time.
 */
public class SessionManagerHttpOK {


    static String applicationId = "YOUR_ADOBE_APPLICATION_ID";
    static String sessionId = "";
    /**
     * Heartbeat interval in seconds: 40 gives a 40000 ms delay.
     */
    static int timeVal = 40;
    static String baseUrl = "https://streams.adobeprimetime.com/v2/";

    /**
     * The sessionId parameter shadows the static field, so each loop keeps the id it was started
     * with.
     */
    private static void heartbeatCall(final String provider, final String userID, final String sessionId)
    {
        // Posts run on the main looper. The request itself is enqueued, so that thread is not
        // blocked by the network.
        final Handler handler = new Handler(Looper.getMainLooper());
        int delay = timeVal * 1000; //milliseconds

        handler.postDelayed(new Runnable() {
            public void run() {
                // keep the session alive
                try{
                    String url = baseUrl + "sessions/" +  provider + "/" + userID + "/" + sessionId;
                    // Basic credentials use the application id as user name and an empty password.
                    String sessionAuth = Credentials.basic(applicationId,"");
                    MediaType mediaType = MediaType.parse("text/plain; charset=utf-8");
                    // OkHttp requires a body for POST, so an empty text body is sent.
                    RequestBody body = RequestBody.create(mediaType, "");

                    Request request = new Request.Builder()
                            .url(url)
                            .addHeader("Authorization", sessionAuth)
                            .post(body)
                            .build();

                    OkHttpClient client = OkHttp.getOkHttpClient();

                    // The response is ignored, and a failure does not stop the loop.
                    client.newCall(request).enqueue(new Callback() {
                        @Override public void onFailure(Call call, IOException e) {
                        }

                        @Override public void onResponse(Call call, Response response) {
                        }
                    });

                }catch (Exception e){
                    e.printStackTrace();
                }
                // Reschedules after every run, including failed ones. Each call to heartbeatCall
                // starts a separate loop, and nothing here ends it.
                handler.postDelayed(this, delay);
            }
        }, delay);
    }

    public static void InitSession(final AppActivity activity,
                                   final VideoModelJava videoRequestModel,
                                   final Intent videoRequestIntent,
                                   final String resourceId,
                                   final String provider,
                                   final String userID) {

        // With provider "p1" and user "u1", this appends "sessions/p1/u1" to baseUrl.
        String url = baseUrl + "sessions/" +  provider + "/" + userID;
        String sessionAuth = Credentials.basic(applicationId,"");
        MediaType mediaType = MediaType.parse("text/plain; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, "");

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", sessionAuth)
                .post(body)
                .build();

        OkHttpClient client = OkHttp.getOkHttpClient();

        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                System.out.println("Failure Response");
            }

            // Runs on an OkHttp worker thread, so the activity methods below are called off the UI
            // thread.
            @Override public void onResponse(Call call, Response response) throws IOException {

                Headers responseHeaders = response.headers();
                int responseCode = response.code();

                // Only 202 counts as a created session and 409 as too many sessions. Other codes
                // and failures give the activity no callback.
                if (responseCode == 202)
                {
                    for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                        // The match is case-sensitive and uses contains, and the first match wins.
                        // If nothing matches, sessionId keeps its previous value.
                        if (responseHeaders.name(i).contains("Location")) {
                            sessionId = responseHeaders.value(i);
                            break;
                        }
                    }


                    // Proceed to Play Video
                    activity.onVideoAuthZ(videoRequestModel, videoRequestIntent, resourceId, provider, sessionId, userID);

                    // Playback has already been handed over whatever sessionId holds. Only the
                    // heartbeat needs a non-empty id.
                    if (!sessionId.isEmpty()) {
                        heartbeatCall(provider, userID, sessionId);
                    }
                }
                //SESSION EXCEED
                else if (responseCode == 409)
                {
                    // No session id is stored and no heartbeat starts on this path.
                    activity.sessionExceedPopup();
                }
            }
        });
        
    }

   /**
    * Sends a DELETE to the same path the heartbeat posts to. It does not cancel heartbeat posts
    * already scheduled on the handler.
    */
   public static void sessionTerminate(String provider, String userID, String sessionId)
    {
        try{
            String url = baseUrl + "sessions/" +  provider + "/" + userID + "/" + sessionId;
            String sessionAuth = Credentials.basic(applicationId,"");
            MediaType mediaType = MediaType.parse("text/plain; charset=utf-8");
            RequestBody body = RequestBody.create(mediaType, "");

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Authorization", sessionAuth)
                    .delete(body)
                    .build();

            OkHttpClient client = OkHttp.getOkHttpClient();

            client.newCall(request).enqueue(new Callback() {
                @Override public void onFailure(Call call, IOException e) {
                    System.out.println("Failure Response");
                }

                @Override public void onResponse(Call call, Response response) throws IOException {
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
