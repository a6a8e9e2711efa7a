/*
 * Carries an exception, a show model and a season number; the shorter constructors default the
 * model to null and the season to 0.
 */
package com.prilano.fxlibrary.database;

public class ShowUpdateEvent {

    public final Exception exception;
    public final ShowTableModel model;
    public final int season;

    public ShowUpdateEvent(Exception exception) {
        this(exception, null);
    }

    public ShowUpdateEvent(Exception exception, ShowTableModel model) {
        this(exception, model, 0);
    }

    public ShowUpdateEvent(Exception exception, ShowTableModel model, int season) {
        this.exception = exception;
        this.model = model;
        this.season = season;
    }
}
