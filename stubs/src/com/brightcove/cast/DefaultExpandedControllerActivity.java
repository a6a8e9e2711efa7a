/*
 * Stand-in for the Brightcove player SDK (a renderer and its catalog service that cannot be had
 * here; see README). Only the members the project calls.
 */
package com.brightcove.cast;

import android.app.Activity;

/** The full-screen cast controller; nothing here opens it. */
public class DefaultExpandedControllerActivity extends Activity {
}
