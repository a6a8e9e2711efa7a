/*
 * Pairs a video with a watch position and a last-watched time, and converts it to and from a JSON
 * node. Both directions use the same keys, so the output of getJSON can be passed back into the
 * JSON constructor.
 */
package com.prilano.fx.model;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchedContent {
    /**
     * Shifting 1 left by 31 sets only the sign bit, which gives Integer.MIN_VALUE.
     */
    public static final int FLAG_PROGRESS_PAST_NEXTUP = 1 << 31;
    private VideoModelJava video;
    private int progress;
    private long lastWatchedMillis;

    public static final WatchedContent EMPTY = new WatchedContent(new JSONObject());

    public WatchedContent(JSONObject node) {
        video = new VideoModelJava(node.optJSONObject("video_model"));
        // A value of -1 for progress or last-watched time marks a key that is absent from the
        // node.
        progress = node.optInt("progress", -1);
        lastWatchedMillis = node.optLong("last_watched_millis", -1);
    }

    public WatchedContent(VideoModelJava video, int progress, long lastWatchedMillis) {
        this.video = video;
        this.progress = progress;
        this.lastWatchedMillis = lastWatchedMillis;
    }

    public JSONObject getJSON() {
        JSONObject node = new JSONObject();

        try {
            node.put("video_model", video.json);
            node.put("progress", progress);
            node.put("last_watched_millis", lastWatchedMillis);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return node;
    }

    public VideoModelJava getVideo() {
        return video;
    }

    public JSONObject getVideoFormatJson() {
        return video.json;
    }

    public int getProgress() {
        return progress;
    }

    public int getProgressPercentage() {
        // Progress and duration must use the same unit. For example, progress 30 of duration 120
        // gives round(25.0) = 25. A zero duration returns 0 instead of dividing by zero.
        if (video.duration != 0)
            return Math.round((float) getProgress() / (float) video.duration * 100);

        return 0;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getLastWatchedMillis() {
        return lastWatchedMillis;
    }

    public void setLastWatchedMillis(long lastWatchedMillis) {
        this.lastWatchedMillis = lastWatchedMillis;
    }
}
