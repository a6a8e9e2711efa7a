/*
 * Base for background GET requests. doInBackground fetches url with the shared OkHttp client and
 * passes a non-empty successful body to the subclass's onJsonReady. It returns the result paired
 * with any failure: the Pair's first side holds the parsed value and its second side holds the
 * exception for a failed status, an empty body or an I/O error.
 */
package com.prilano.fx.model;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import com.prilano.library.network.OkHttp;
import com.prilano.library.util.Logs;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class HttpTask<T> extends AsyncTask<Object, Void, Pair<T, Exception>> {
    public static final String NAME = HttpTask.class.getSimpleName();

    protected final String url;

    public HttpTask(String url) {
        // A null url becomes "", so the field itself is never null.
        this.url = null == url ? "" : url;
    }

    @Override
    protected Pair<T, Exception> doInBackground(Object... params) {
        T result = null;
        Exception exception = null;

        try {
            OkHttpClient okHttpClient = OkHttp.getOkHttpClient();
            Request request = new Request.Builder()
                    .url(url).build();
            Response response = okHttpClient.newCall(request).execute();

            if(response.isSuccessful()) {
                String json = response.body() != null ? response.body().string() : "";
                if(!TextUtils.isEmpty(json)) {
                    result = onJsonReady(json);
                } else {
                    exception = new IOException(NAME + ".doInBackground() :: JSON result is null or empty");
                }
            } else {
                // A non-2xx status is reported as an IOException carrying the code and message, so
                // callers handle it like a network error.
                exception = new IOException(NAME + ".doInBackground() :: code=" + response.code() + " : message=" + response.message());
            }

            response.close();

        } catch (IOException | NullPointerException ex) {
            exception = ex;
            Logs.printStackTrace(exception);
        }

        return new Pair<>(result, exception);
    }

    @Override
    protected void onPostExecute(Pair<T, Exception> tExceptionPair) {
        super.onPostExecute(tExceptionPair);
    }

    /**
     * Runs on the background thread with the body text; its return value becomes the first element
     * of the Pair.
     */
    protected abstract T onJsonReady(String json);
}
