/*
 * Stand-in for the Brightcove player SDK (a renderer and its catalog service that cannot be had
 * here; see README). Only the members the project calls.
 */
package com.brightcove.player.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.brightcove.player.model.Video;

/**
 * The video view: a black screen that names the video it plays.
 */
public class BrightcoveVideoView extends TextView {

    private Video video;
    private boolean playing;

    public BrightcoveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }

    public void add(Video video) {
        this.video = video;
        setText("Video " + video.getId());
    }

    public Video getCurrentVideo() {
        return video;
    }

    public void start() {
        playing = video != null;
        if (playing) {
            setText("Playing video " + video.getId());
        }
    }

    public void stopPlayback() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }
}
