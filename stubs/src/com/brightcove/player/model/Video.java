/*
 * Stand-in for the Brightcove player SDK (a renderer and its catalog service that cannot be had
 * here; see README). Only the members the project calls.
 */
package com.brightcove.player.model;

/** A video of the catalog. */
public class Video {

    private final String id;

    public Video(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
