/*
 * Shows a video error alert on an activity: a geo-restriction message when the first catalog
 * error's subcode equals VIDEO_CLIENT_GEO_CODE, a generic video error message otherwise. Both
 * entry points first pass the activity to Activities.isValid, then set only the message and hand
 * the builder to buildDialog, which adds the title and OK button and shows the dialog. Pressing OK
 * sets the orientation (unspecified on tablet screens, portrait elsewhere), dismisses the dialog,
 * then calls onBackPressed.
 */
package com.prilano.fx.util.extensions

import android.app.Activity
import android.app.AlertDialog
import android.content.pm.ActivityInfo
import com.brightcove.player.edge.CatalogError
import com.prilano.fx.R
import com.prilano.library.util.Activities
import com.prilano.library.util.Devices

const val VIDEO_CLIENT_GEO_CODE = "CLIENT_GEO"

/**
 * Show Geo gated error from server
 * @param errors List of catalog errors from server
 */
fun Activity?.showGeoGatedErrorDialog(errors: List<CatalogError?>) {
    if (Activities.isValid(this)) {

        val dialogBuilder = AlertDialog.Builder(this@showGeoGatedErrorDialog)

        // Only the first error picks the message; later entries in the list are ignored.
        val error = errors[0]
        if (error?.catalogErrorSubcode == VIDEO_CLIENT_GEO_CODE) {
            dialogBuilder.setMessage(this?.getString(R.string.video_geo_gated_error_message))
        } else {
            dialogBuilder.setMessage(this?.getString(R.string.video_error_message))
        }

        // This null check smart-casts the receiver to a non-null Activity so it can be passed to
        // buildDialog.
        if (this != null) {
            buildDialog(dialogBuilder, this)
        }
    }
}

/**
 * Share dialog builder
 * @param dialogBuilder
 */
fun buildDialog(dialogBuilder: AlertDialog.Builder, activity: Activity) {
    dialogBuilder
        .setNeutralButton(activity.getString(R.string.application_ok)) { dialog, _ ->
            if (Devices.isTabletScreen(activity)) {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            } else {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            dialog.dismiss()
            activity.onBackPressed()

        }
        .setTitle(activity.getString(R.string.video_error_title)).create().show()
}

/**
 * Show generic error from server
 */
fun Activity?.showErrorDialog() {
    if (Activities.isValid(this)) {
        val dialogBuilder = AlertDialog.Builder(this@showErrorDialog)
        dialogBuilder.setMessage(this?.getString(R.string.video_error_message))
        if (this != null) {
            buildDialog(dialogBuilder, this)
        }
    }
}
