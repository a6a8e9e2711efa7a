/*
 * Stand-in for the Brightcove player SDK (a renderer and its catalog service that cannot be had
 * here; see README). Only the members the project calls.
 */
package com.brightcove.player.model;

/** A video of the catalog. */
public class Video {

    private final String id;
    private final String accountId;

    public Video(String id, String accountId) {
        this.id = id;
        this.accountId = accountId;
    }

    public String getId() {
        return id;
    }

    public String getAccountId() {
        return accountId;
    }
}
