/*
 * Stand-in for the ad network that renders the app's ads (an ad service that cannot be reached
 * here). Its ad views are plain placeholders: a grey box labelled "Ad" with the ad unit's name.
 */
package com.example.adnetwork;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class AdNetwork {

    public interface Listener {
        void onLoaded();

        void onShown();

        void onClosed();

        void onClicked();
    }

    private AdNetwork() {
    }

    /** A banner of the given size in dp, whatever layout params it gets; 320x50 when the size is not given. */
    public static View bannerView(Context context, String adUnit, int widthDp, int heightDp, Listener listener) {
        float density = context.getResources().getDisplayMetrics().density;
        TextView view = placeholder(context, adUnit, listener);
        view.setMinWidth(Math.round((widthDp > 0 ? widthDp : 320) * density));
        view.setMinHeight(Math.round((heightDp > 0 ? heightDp : 50) * density));
        listener.onLoaded();
        listener.onShown();
        return view;
    }

    public static View nativeView(Context context, String adUnit, Listener listener) {
        TextView view = placeholder(context, adUnit, listener);
        view.setMinHeight(Math.round(120 * context.getResources().getDisplayMetrics().density));
        listener.onLoaded();
        listener.onShown();
        return view;
    }

    /** A full-screen dialog holding the placeholder; a tap closes it. */
    public static Dialog showInterstitial(Activity activity, String adUnit, Listener listener) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView view = placeholder(activity, adUnit, listener);
        view.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> listener.onClosed());
        listener.onLoaded();
        dialog.show();
        listener.onShown();
        return dialog;
    }

    private static TextView placeholder(Context context, String adUnit, Listener listener) {
        TextView view = new TextView(context);
        view.setText("Ad\n" + adUnit);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.LTGRAY);
        view.setOnClickListener(v -> listener.onClicked());
        return view;
    }
}
