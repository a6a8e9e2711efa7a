package com.prilano.fx.cast;

import android.content.Context;

import com.brightcove.cast.DefaultExpandedControllerActivity;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.prilano.fx.R;

import java.util.List;

/**
 * Supplies the Cast options for the app.
 */
public class FxOptionsProvider implements OptionsProvider {
  
  /**
   * Gets cast options.
   *
   * @param context the context
   * @return the cast options
   */
  @Override
  public CastOptions getCastOptions(Context context) {
    // Tapping the media notification opens the same expanded controller used by the Cast controls.
    NotificationOptions notificationOptions = new NotificationOptions.Builder()
        .setTargetActivityClassName(DefaultExpandedControllerActivity.class.getName())
        .build();
    CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
        .setNotificationOptions(notificationOptions)
        .setExpandedControllerActivityClassName(DefaultExpandedControllerActivity.class.getName())
        .build();
    // The receiver id comes from a string resource, so changing receivers needs no code change.
    return new CastOptions.Builder()
        .setReceiverApplicationId(context.getString(R.string.cast_receiver_app_id))
        .setCastMediaOptions(mediaOptions)
        .build();
  }
  
  /**
   * Gets additional session providers.
   *
   * @param context the context
   * @return the additional session providers
   */
  @Override
  public List<SessionProvider> getAdditionalSessionProviders(Context context) {
    // Null means no session providers beyond the Cast defaults.
    return null;
  }
}
