package com.prilano.fx.model;

/**
 * Result of a show update. Either exception or model may be null.
 */
public class ShowUpdateEvent {

    public final Exception exception;
    public final ShowModel model;
    public final int season;

    public ShowUpdateEvent(Exception exception) {
        // The shorter constructors default model to null and season to 0.
        this(exception, null);
    }

    public ShowUpdateEvent(Exception exception, ShowModel model) {
        this(exception, model, 0);
    }

    public ShowUpdateEvent(Exception exception, ShowModel model, int season) {
        this.exception = exception;
        this.model = model;
        this.season = season;
    }
}
