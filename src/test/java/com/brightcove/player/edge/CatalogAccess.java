package com.brightcove.player.edge;

/**
 * Test code only: tells the catalog stand-in which videos are restricted, and how.
 */
public final class CatalogAccess {

    private CatalogAccess() {
    }

    public static void restrict(String videoId, String subcode) {
        Catalog.restrictions.put(videoId, subcode);
    }
}
