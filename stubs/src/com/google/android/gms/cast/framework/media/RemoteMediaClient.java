/*
 * Stand-in for the Google Cast framework (a device that cannot be reached here; see README).
 * Only the members the project calls.
 */
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

/** What plays on the receiver and where it is; load and seek stand in for the receiver. */
public class RemoteMediaClient {

    private MediaInfo mediaInfo;
    private long position;

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public long getApproximateStreamPosition() {
        return position;
    }

    public void load(MediaInfo mediaInfo, long position) {
        this.mediaInfo = mediaInfo;
        this.position = position;
    }

    public void seek(long position) {
        this.position = position;
    }
}
