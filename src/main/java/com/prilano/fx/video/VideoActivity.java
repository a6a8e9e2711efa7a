/*
 * Plays one video from intent extras. videoJson gives the model and its account id, and the
 * account's policy key is looked up from it; VIDEO_ID selects the video in the catalog. showID,
 * IS_DRM and HAS_ADS are only logged. providerName, accountId and sessionId identify the session
 * that ends when the screen finishes.
 */
package com.prilano.fx.video;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.CatalogError;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveVideoView;
import com.prilano.fx.R;
import com.prilano.fx.auth.SessionManagerHttpOK;
import com.prilano.fx.model.VideoCmsJava;
import com.prilano.fx.model.VideoModelJava;
import com.prilano.fx.util.extensions.VideoErrorDialogExtKt;
import com.prilano.library.util.Logs;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The video screen: finds the video in its account's catalog and plays it; when it finishes, it
 * ends the concurrency session that AppActivity opened for it.
 */
public class VideoActivity extends AppCompatActivity {

    public static final String NAME = VideoActivity.class.getSimpleName();

    private BrightcoveVideoView videoView;
    private VideoModelJava model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity);
        videoView = findViewById(R.id.video_view);

        try {
            // If the extra can't be parsed (JSONException or NullPointerException), the screen
            // continues with an empty model.
            model = new VideoModelJava(new JSONObject(getIntent().getStringExtra("videoJson")));
        } catch (JSONException | NullPointerException e) {
            Logs.printStackTrace(e);
            model = new VideoModelJava(new JSONObject());
        }
        Logs.i(NAME, "show " + getIntent().getStringExtra("showID") + ", drm " + getIntent().getBooleanExtra("IS_DRM", false)
                + ", ads " + getIntent().getBooleanExtra("HAS_ADS", false));

        // An unknown account gives a null policy key for the catalog.
        VideoCmsJava account = VideoCmsJava.getVideoCMS(model.account_id);
        new Catalog(model.account_id, account != null ? account.policy_key : null)
                .findVideoByID(getIntent().getStringExtra("VIDEO_ID"), new VideoListener() {
                    @Override
                    public void onVideo(Video video) {
                        videoView.add(video);
                        videoView.start();
                    }

                    @Override
                    public void onError(List<CatalogError> errors) {
                        // An empty error list shows the generic dialog; any errors go to the
                        // geo-gated dialog.
                        if (errors.isEmpty()) {
                            VideoErrorDialogExtKt.showErrorDialog(VideoActivity.this);
                        } else {
                            VideoErrorDialogExtKt.showGeoGatedErrorDialog(VideoActivity.this, errors);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, including a configuration change.
        videoView.stopPlayback();
        // The session ends only when the activity is really leaving, so a rotation keeps it open.
        if (isFinishing()) {
            SessionManagerHttpOK.sessionTerminate(getIntent().getStringExtra("providerName"),
                    getIntent().getStringExtra("accountId"), getIntent().getStringExtra("sessionId"));
        }
        super.onDestroy();
    }
}
