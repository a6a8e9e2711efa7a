package com.prilano.library.network;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The app's one shared OkHttp client. When the system property portal.url is set (for example
 * http://127.0.0.1:8080), every request goes to that base instead, keeping its path and query.
 */
public final class OkHttp {

    public static final String PORTAL_URL = "portal.url";

    private static OkHttpClient client;

    private OkHttp() {
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> chain.proceed(redirect(chain.request())))
                    .build();
        }
        return client;
    }

    private static Request redirect(Request request) {
        HttpUrl base = HttpUrl.parse(System.getProperty(PORTAL_URL, ""));
        if (base == null) {
            return request;
        }
        HttpUrl url = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
        return request.newBuilder().url(url).build();
    }
}
