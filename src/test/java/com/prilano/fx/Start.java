package com.prilano.fx;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.prilano.fx.featureshows.FeatureShowsFragment;
import com.prilano.library.network.OkHttp;
import com.prilano.stubs.PortalServer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the host's part only. Starts the stand-in server, launches the manifest's launcher
 * activity as Android would, runs it until the featured shows are on screen, prints the texts on
 * screen and writes a screenshot to target/start.png. Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Start {

    private static PortalServer server;

    /** Before the app is created, so that it reaches the server from its start. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new PortalServer(Paths.get(System.getProperty("portal.data", "stubs/data")), 0).start();
        System.setProperty(OkHttp.PORTAL_URL, server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Class<? extends AppActivity> activityClass = Class.forName(info.activityInfo.name).asSubclass(AppActivity.class);
        AppActivity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();

        AppTestSupport.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(FeatureShowsFragment.NAME) != null);
        AppTestSupport.run(1000);

        View screen = activity.getWindow().getDecorView();
        // Glide decodes off the main thread: the screenshot waits for the images on screen.
        AppTestSupport.runUntil(() -> AppTestSupport.imagesLoaded(screen));
        System.out.println("On screen:");
        for (String text : AppTestSupport.texts(screen)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        Files.createDirectories(Paths.get("target"));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
