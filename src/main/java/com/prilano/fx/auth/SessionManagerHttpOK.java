/*
 * Opens a streaming session by POSTing to a sessions path built from the provider and user id. On
 * a 202 reply it takes the Location header as the session id, hands playback to the activity and
 * starts a heartbeat loop that re-POSTs to the session path every heartbeatSeconds. A 409 shows
 * the activity's session-limit popup; any other code or a network failure shows a toast.
 * sessionTerminate sends a DELETE and clears the shared heartbeat field, which the running loop
 * checks at its next run before it stops.
 */
package com.prilano.fx.auth;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.prilano.fx.AppActivity;
import com.prilano.fx.R;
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

public class SessionManagerHttpOK {


    /**
     * Sent as the user name of the HTTP Basic credentials on every request in this class.
     */
    static String applicationId = "YOUR_ADOBE_APPLICATION_ID";
    static String sessionId = "";
    /**
     * Interval between heartbeat posts, so 40 gives a delay of 40 * 1000 = 40000 ms.
     */
    static int heartbeatSeconds = 40;
    /**
     * Ends in a slash, so appending "sessions/" + provider + "/" + userID forms the full session
     * path.
     */
    static String baseUrl = "https://streams.adobeprimetime.com/v2/";
    /**
     * The loop of the session held now; a loop that is no longer this one ends at its next run.
     */
    static volatile Runnable heartbeat;

    /**
     * The sessionId parameter shadows the static field, so each loop keeps the id it was started
     * with. Starting a loop ends the one before it.
     */
    private static void heartbeatCall(final String provider, final String userID, final String sessionId)
    {
        // Posting to the main looper makes run() execute on the main thread. The request itself is
        // enqueued, so it does not block that thread, and every reschedule reuses this handler.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Computed once per loop, so changing heartbeatSeconds later does not alter a loop that is
        // already running.
        int delay = heartbeatSeconds * 1000; //milliseconds

        // The field is assigned before postDelayed runs, so it already holds this Runnable by the
        // first run. The first heartbeat comes after one full delay, not at once.
        handler.postDelayed(heartbeat = new Runnable() {
            public void run() {
                // A loop replaced by a newer heartbeatCall, or cleared by sessionTerminate,
                // returns here without posting or rescheduling, and so stops.
                if (this != heartbeat) {
                    return;
                }
                // keep the session alive
                try{
                    String url = baseUrl + "sessions/" +  provider + "/" + userID + "/" + sessionId;
                    String sessionAuth = Credentials.basic(applicationId,"");
                    MediaType mediaType = MediaType.parse("text/plain; charset=utf-8");
                    RequestBody body = RequestBody.create(mediaType, "");

                    Request request = new Request.Builder()
                            .url(url)
                            .addHeader("Authorization", sessionAuth)
                            .post(body)
                            .build();

                    OkHttpClient client = OkHttp.getOkHttpClient();

                    // The reply is never inspected, and failures are silent, so the loop keeps
                    // going whatever the server answers.
                    client.newCall(request).enqueue(new Callback() {
                        @Override public void onFailure(Call call, IOException e) {
                        }

                        @Override public void onResponse(Call call, Response response) {
                            // Closing the response releases its body and connection.
                            response.close();
                        }
                    });

                }catch (Exception e){
                    e.printStackTrace();
                }
                // Reschedules after every run, including failed ones, until a new session or
                // sessionTerminate replaces it.
                handler.postDelayed(this, delay);
            }
        }, delay);
    }

    /**
     * The callbacks below run on an OkHttp background thread. Only sessionFailed switches to the
     * UI thread; onVideoAuthZ and sessionExceedPopup are called directly from the callback thread.
     */
    public static void InitSession(final AppActivity activity,
                                   final VideoModelJava videoRequestModel,
                                   final Intent videoRequestIntent,
                                   final String resourceId,
                                   final String provider,
                                   final String userID) {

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
                sessionFailed(activity);
            }

            @Override public void onResponse(Call call, Response response) throws IOException {

                Headers responseHeaders = response.headers();
                int responseCode = response.code();
                // The headers and code are read before close, so they stay usable after the body
                // is released.
                response.close();

                // Only 202 counts as a created session and 409 as too many sessions. Other codes
                // and failures tell the user that the video can't be played.
                if (responseCode == 202)
                {
                    // Reset so that a Location value from an earlier session is not reused when
                    // this reply lacks one.
                    sessionId = "";
                    for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                        // Header names match in any case, and the first match wins. If nothing
                        // matches, sessionId stays empty.
                        if (responseHeaders.name(i).equalsIgnoreCase("Location")) {
                            sessionId = responseHeaders.value(i);
                            break;
                        }
                    }


                    // Proceed to Play Video
                    activity.onVideoAuthZ(videoRequestModel, videoRequestIntent, resourceId, provider, sessionId, userID);

                    if (!sessionId.isEmpty()) {
                        // Assigning a new loop to the heartbeat field ends any loop left from a
                        // previous session.
                        heartbeatCall(provider, userID, sessionId);
                    }
                }
                //SESSION EXCEED
                else if (responseCode == 409)
                {
                    activity.sessionExceedPopup();
                }
                else
                {
                    sessionFailed(activity);
                }
            }
        });
        
    }

    private static void sessionFailed(final AppActivity activity)
    {
        // runOnUiThread is needed because the toast is requested from OkHttp's callback thread.
        activity.runOnUiThread(() -> Toast.makeText(activity, R.string.video_error_message, Toast.LENGTH_LONG).show());
    }

   /**
    * Sends a DELETE to the same path the heartbeat posts to, and ends the heartbeat loop.
    */
   public static void sessionTerminate(String provider, String userID, String sessionId)
    {
        // Cleared before the request is built, so the loop stops at its next run even if building
        // the request throws. The sessionId parameter shadows the static field, which this method
        // leaves unchanged.
        heartbeat = null;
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
                    // A failed DELETE is only logged and not retried; the heartbeat has already
                    // been stopped.
                    System.out.println("Failure Response");
                }

                @Override public void onResponse(Call call, Response response) throws IOException {
                    response.close();
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
