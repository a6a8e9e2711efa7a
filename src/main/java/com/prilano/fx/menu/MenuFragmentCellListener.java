/*
 * Callback through which a MenuFragmentCell reports a tap.
 */
package com.prilano.fx.menu;

import java.util.EventListener;

// Cell listener interface.
public interface MenuFragmentCellListener extends EventListener {
    void onMenuFragmentCellClick(MenuFragmentCell cell);
}
