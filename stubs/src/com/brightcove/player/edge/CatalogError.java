/*
 * Stand-in for the Brightcove player SDK (a renderer and its catalog service that cannot be had
 * here; see README). Only the members the project calls.
 */
package com.brightcove.player.edge;

/** An error the catalog answers for a video request. */
public class CatalogError {

    private final String catalogErrorCode;
    private final String catalogErrorSubcode;
    private final String message;

    public CatalogError(String catalogErrorCode, String catalogErrorSubcode, String message) {
        this.catalogErrorCode = catalogErrorCode;
        this.catalogErrorSubcode = catalogErrorSubcode;
        this.message = message;
    }

    public String getCatalogErrorSubcode() {
        return catalogErrorSubcode;
    }

    @Override
    public String toString() {
        return catalogErrorCode + "/" + catalogErrorSubcode + ": " + message;
    }
}
