/*
 * Holds per-show viewing stats (the like value, watch count, last watch time and show id) read
 * from a JSON node, and getJSON writes them back under the same keys. Only the JSON constructor
 * derives isEmpty; the field constructor takes it as given.
 */
package com.prilano.fx.model;

import com.prilano.fxlibrary.database.ModelNew;
import com.prilano.library.util.Logs;

import org.json.JSONObject;

public class WatchedShow extends ModelNew {
    private int like;
    private int numWatch;
    private long lastWatch;
    public final int showId;
    public final boolean isEmpty;

    public static final WatchedShow EMPTY = new WatchedShow(null);

    public WatchedShow(JSONObject node) {
        super(node);
        like = json.optInt("like", -1);
        numWatch = json.optInt("num_watch", -1);
        lastWatch = json.optLong("last_watch", -1);
        showId = json.optInt("show_id", -1);
        // A node with no keys, or one without a usable "show_id", counts as empty. For example,
        // {"like":1} is empty because showId falls back to -1.
        isEmpty = json.length() == 0 || showId == -1;
    }

    public WatchedShow(JSONObject node, int like, int numWatch, long lastWatch, int showId, boolean isEmpty) {
        super(node);
        this.like = like;
        this.numWatch = numWatch;
        this.lastWatch = lastWatch;
        this.showId = showId;
        this.isEmpty = isEmpty;
    }

    /**
     * isEmpty is not written, so a node read back through the JSON constructor recomputes it from
     * its keys.
     */
    public JSONObject getJSON() {
        JSONObject node = new JSONObject();

        try {
            node.put("like", like);
            node.put("num_watch", numWatch);
            node.put("last_watch", lastWatch);
            node.put("show_id", showId);
        } catch (Exception e) {
            Logs.printStackTrace(e);
        }

        return node;
    }

    public int getLike() {
        return like;
    }

    public long getLastWatch() {
        return lastWatch;
    }

    public int getNumWatch() {
        return numWatch;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public void setNumWatch(int numWatch) {
        this.numWatch = numWatch;
    }

    public void setLastWatch(long lastWatch) {
        this.lastWatch = lastWatch;
    }
}
