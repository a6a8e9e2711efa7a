package com.prilano.fx.video;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The video screen.
 */
public class VideoActivity extends AppCompatActivity {

    public static final String NAME = VideoActivity.class.getSimpleName();
}
