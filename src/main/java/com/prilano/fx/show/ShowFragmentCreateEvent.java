/*
 * Immutable message carrying the show table model passed at construction.
 */
package com.prilano.fx.show;

import androidx.annotation.NonNull;

import com.prilano.fxlibrary.database.ShowTableModel;

public final class ShowFragmentCreateEvent {
    public final ShowTableModel model;
    public ShowFragmentCreateEvent(@NonNull ShowTableModel model) {
        this.model = model;
    }
}
