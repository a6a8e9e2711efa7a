/*
 * Builds and shows the app's alert dialogs against an activity held through a weak reference, so a
 * held dialog helper does not keep a finished activity alive. setup must run first; until then
 * each call finds no activity and returns without showing anything. Every show first runs destroy,
 * which dismisses any dialog already up, so one stays at a time. type records which kind was
 * shown, and it returns to TYPE_NONE on dismissal or destroy.
 */
package com.prilano.library.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

/**
 * The application's message dialogs. One dialog shows at a time; getType() tells which.
 */
public final class Dialogs {

    public static final int TYPE_NONE = -1;
    public static final int TYPE_NETWORK_DOWN = 0;
    public static final int TYPE_KILL_SWITCH = 1;

    /**
     * Starts empty so that calls made before setup return early instead of failing.
     */
    private WeakReference<Activity> activityReference = new WeakReference<>(null);
    private String packageName = "";
    private AlertDialog dialog;
    private int type = TYPE_NONE;

    public void setup(Activity activity, String packageName) {
        this.activityReference = new WeakReference<>(activity);
        this.packageName = packageName;
    }

    /**
     * No network: close finishes the activity, restart recreates it, settings opens the network
     * settings.
     */
    public void networkDown(String title, String message, String close, String restart, String settings) {
        Activity activity = activityReference.get();
        // No dialog is built for an activity that is absent, finishing or destroyed.
        if (!Activities.isValid(activity)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(close, (d, which) -> activity.finish())
                .setPositiveButton(restart, (d, which) -> activity.recreate())
                .setNeutralButton(settings, (d, which) -> startActivity(activity, new Intent(Settings.ACTION_WIRELESS_SETTINGS)));
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        show(builder, TYPE_NETWORK_DOWN);
    }

    /**
     * The installed version is below the minimum the server allows: update opens the store page,
     * close finishes the activity. A required update cannot be dismissed otherwise.
     */
    public void killSwitch(int appVersion, int minAppVersion, String storeUrl, String title, String description,
                           String close, String update, boolean required) {
        Activity activity = activityReference.get();
        if (!Activities.isValid(activity)) {
            return;
        }
        Logs.w("Dialogs", packageName + " version " + appVersion + " is below the minimum " + minAppVersion);
        // A required update turns off cancelling by back press or outside touch, leaving the two
        // buttons as the way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(description)
                .setCancelable(!required)
                .setNegativeButton(close, (d, which) -> activity.finish())
                .setPositiveButton(update, (d, which) -> startActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl))));
        show(builder, TYPE_KILL_SWITCH);
    }

    public int getType() {
        return type;
    }

    public void destroy() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        type = TYPE_NONE;
    }

    private void show(AlertDialog.Builder builder, int type) {
        // Clears the previous dialog and its type before the new one is created.
        destroy();
        dialog = builder.create();
        // Closing by any button or by cancelling dismisses the dialog, which sets type back to
        // TYPE_NONE.
        dialog.setOnDismissListener(d -> this.type = TYPE_NONE);
        dialog.show();
        this.type = type;
    }

    private static void startActivity(Activity activity, Intent intent) {
        // When no app handles the settings screen or the store link, the failure is logged and the
        // button does nothing, instead of crashing the click handler.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logs.printStackTrace(e);
        }
    }
}
