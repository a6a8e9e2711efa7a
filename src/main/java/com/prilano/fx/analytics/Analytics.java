package com.prilano.fx.analytics;

import android.content.Context;

import com.adobe.mobile.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Page analytics through Adobe Mobile.
 */
public class Analytics {

    public static final String VISITTIMEINFO_KEY = "visitTimeInfo";

    public static String previousMenu = "na";
    public static String currentMenu = "na";

    public Analytics(Context context) {
        Config.setContext(context.getApplicationContext());
    }

    /**
     * Tracks the page section with a copy of the data as its context data.
     */
    public void trackPageSection(String section, HashMap<String, Object> data) {
        com.adobe.mobile.Analytics.trackState(section, new HashMap<>(data));
    }

    /**
     * When the visit happens: "hour:minute|weekday", e.g. "21:30|Tuesday".
     */
    public static String visitInfo() {
        return new SimpleDateFormat("H:mm|EEEE", Locale.ENGLISH).format(new Date());
    }
}
