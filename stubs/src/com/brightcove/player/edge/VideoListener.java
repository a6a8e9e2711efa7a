/*
 * Stand-in for the Brightcove player SDK (a renderer and its catalog service that cannot be had
 * here; see README). Only the members the project calls.
 */
package com.brightcove.player.edge;

import com.brightcove.player.model.Video;

import java.util.List;

/** The answer of a catalog request. */
public abstract class VideoListener {

    public abstract void onVideo(Video video);

    public void onError(List<CatalogError> errors) {
    }
}
