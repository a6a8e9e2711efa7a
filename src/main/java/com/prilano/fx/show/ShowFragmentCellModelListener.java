/*
 * Callback that a cell model fires on every change to its expanded flag.
 */
package com.prilano.fx.show;

import java.util.EventListener;

public interface ShowFragmentCellModelListener extends EventListener {

    void onShowFragmentCellExpandChange(boolean expanded);
}
