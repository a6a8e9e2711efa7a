/*
 * Immutable message that the adapter posts on the app event bus when play or the screenshot is
 * tapped. It carries the show model and the tapped cell's record.
 */
package com.prilano.fx.show;

import androidx.annotation.NonNull;

import com.prilano.fxlibrary.database.Model;
import com.prilano.fxlibrary.database.ShowTableModel;

public final class ShowFragmentCellVideoRequestEvent {
    public final ShowTableModel showTableModel;
    public final Model model;

    public ShowFragmentCellVideoRequestEvent(@NonNull ShowTableModel showTableModel, @NonNull Model model) {
        this.showTableModel = showTableModel;
        this.model = model;
    }


}
