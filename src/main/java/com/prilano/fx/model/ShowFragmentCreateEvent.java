/*
 * Carries the ShowModel for a show screen being created.
 */
package com.prilano.fx.model;

public class ShowFragmentCreateEvent {

    public final ShowModel model;

    public ShowFragmentCreateEvent(ShowModel model) {
        this.model = model;
    }
}
