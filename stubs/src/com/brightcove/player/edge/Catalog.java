/*
 * Stand-in for the Brightcove player SDK (a renderer and its catalog service that cannot be had
 * here; see README). Only the members the project calls.
 */
package com.brightcove.player.edge;

import com.brightcove.player.model.Video;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds videos of an account. A request without the account's policy key fails as the service
 * would; videos the catalog is told are restricted (restrictions is package-private: only test
 * code sets it) answer that error with its subcode, CLIENT_GEO for a region the video is not
 * offered in.
 */
public class Catalog {

    static final Map<String, String> restrictions = new HashMap<>();

    private final String accountId;
    private final String policyKey;

    public Catalog(String accountId, String policyKey) {
        this.accountId = accountId;
        this.policyKey = policyKey;
    }

    public void findVideoByID(String videoId, VideoListener listener) {
        if (policyKey == null || policyKey.isEmpty()) {
            listener.onError(Collections.singletonList(new CatalogError("INVALID_POLICY_KEY", "", "No policy key for account " + accountId)));
        } else if (videoId == null || videoId.isEmpty()) {
            listener.onError(Collections.singletonList(new CatalogError("RESOURCE_NOT_FOUND", "", "No video id")));
        } else if (restrictions.containsKey(videoId)) {
            listener.onError(Collections.singletonList(new CatalogError("ACCESS_DENIED", restrictions.get(videoId), "Video " + videoId + " is restricted")));
        } else {
            listener.onVideo(new Video(videoId));
        }
    }
}
