/*
 * Data for one menu row, fixed at construction: layout, string id, title, header, footer flag and
 * target URL, plus a mutable selected flag that the fragment clears and sets on taps. MenuFragment
 * dispatches taps on stringId, and the adapter picks the row layout and view type from layoutId.
 */
package com.prilano.fx.menu;

// Represents data for cells.
public final class MenuFragmentModel implements Cloneable {
    public static final String NAME = MenuFragmentModel.class.getSimpleName();

    // Set only from constructor.
    public final int layoutId;
    public final int stringId;
    public final String title;
    /**
     * Package-private, read by MenuFragment and MenuFragmentCell in this package.
     */
    final String header;
    final boolean showHeader;
    final boolean showFooter;
    final String url;
    final boolean isExternalUrl;

    // State.
    private boolean mSelected;

    ////////////////////////////////////////////////////////////////////////////////
    // Creation
    ////////////////////////////////////////////////////////////////////////////////

    public MenuFragmentModel(int layoutId, int stringId, String title, String header, boolean showHeader, boolean showFooter, String url, boolean isExternalUrl) {
        this.layoutId = layoutId;
        this.stringId = stringId;
        this.title = title;
        this.header = header;
        this.showHeader = showHeader;
        this.showFooter = showFooter;
        this.url = url;
        this.isExternalUrl = isExternalUrl;
    }

    /**
     * Copies only the constructor fields, so a copy always starts unselected.
     */
    public MenuFragmentModel copy() {
        return new MenuFragmentModel(layoutId, stringId, title, header, showHeader, showFooter, url, isExternalUrl);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Attributes
    ////////////////////////////////////////////////////////////////////////////////

    public boolean isSelected() {
        return mSelected;
    }

    public MenuFragmentModel setSelected(boolean selected) {
        mSelected = selected;
        return this;
    }
}
