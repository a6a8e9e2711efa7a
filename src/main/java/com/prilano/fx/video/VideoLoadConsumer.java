/*
 * Adapts a one-argument Consumer of Parameters to a VideoActivity method that also needs a media
 * controller, event callbacks, a string and a position. Those four values are fixed when the
 * consumer is constructed. Each accept call forwards them together with the incoming parameters.
 */
package com.prilano.fx.video;

import com.prilano.library.video.brightcove.ExtendedBrightcoveMediaController;
import com.prilano.library.video.brightcove.OnEventCallbacks;
import com.prilano.library.video.brightcove.Parameters;

import java.util.function.Consumer;

/**
 * Forwards the received parameters to VideoActivity together with the captured controller, callbacks and values.
 */
public final class VideoLoadConsumer implements Consumer<Parameters> {
    private final VideoActivity activity;
    private final ExtendedBrightcoveMediaController controller;
    private final OnEventCallbacks callbacks;
    private final int position;
    private final String value;

    /**
     * The constructor takes value before position, which is the same order accept passes them on.
     */
    public VideoLoadConsumer(VideoActivity activity, ExtendedBrightcoveMediaController controller, OnEventCallbacks callbacks, String value, int position) {
        this.activity = activity;
        this.controller = controller;
        this.callbacks = callbacks;
        this.value = value;
        this.position = position;
    }

    @Override
    public final void accept(Parameters parameters) {
        this.activity._lambda$loadVideoAndAds$6$VideoActivity(this.controller, this.callbacks, this.value, this.position, parameters);
    }
}
