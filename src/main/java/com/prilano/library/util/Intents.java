package com.prilano.library.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Intent helpers.
 */
public final class Intents {

    public enum PlayStorePlace {
        APP_PAGE
    }

    private Intents() {
    }

    /**
     * The web address of a place in the Play Store, with the referrer when one is given.
     */
    public static String playStoreUrl(String packageName, PlayStorePlace place, String referrer) {
        String url = "https://play.google.com/store/apps/details?id=" + packageName;
        return TextUtils.isEmpty(referrer) ? url : url + "&referrer=" + Uri.encode(referrer);
    }

    /**
     * A chooser of email apps for a message to the given addresses, with an attachment when one
     * is given.
     */
    public static Intent emailChooser(Context context, String title, String subject, String body, String[] to, Uri attachment) {
        Intent intent = new Intent(attachment == null ? Intent.ACTION_SENDTO : Intent.ACTION_SEND);
        if (attachment == null) {
            intent.setData(Uri.parse("mailto:"));
        } else {
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_STREAM, attachment);
        }
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return Intent.createChooser(intent, title);
    }
}
