package com.prilano.fx;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.adobe.adobepass.accessenabler.api.AccessEnablerAccess;
import com.bumptech.glide.request.Request;
import com.prilano.fx.auth.AuthenticationManager;
import com.prilano.fx.header.HeaderFragment;
import com.prilano.fx.menu.MenuFragment;
import com.prilano.fx.menu.MenuFragmentModel;
import com.prilano.library.network.OkHttp;
import com.prilano.stubs.PortalServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app as Android would against the stand-in server: portal.url points at the server,
 * the activity is launched through Robolectric and the main looper is idled as a phone would run
 * it.
 */
public abstract class AppTestSupport {

    public static final Path DATA = Paths.get("stubs/data");

    protected PortalServer server;
    protected ActivityController<AppActivity> controller;

    /** Starts the stand-in server on a free port with the data folder and points the app at it. */
    protected PortalServer startServer(Path data) throws IOException {
        server = new PortalServer(data, 0).start();
        System.setProperty(OkHttp.PORTAL_URL, server.url());
        return server;
    }

    /** A copy of the stand-in data whose file is replaced by the given text (null removes it). */
    protected static Path dataWith(String file, String text) throws IOException {
        Path copy = Files.createTempDirectory("portal");
        try (var files = Files.list(DATA)) {
            for (Path path : (Iterable<Path>) files::iterator) {
                Files.copy(path, copy.resolve(path.getFileName()));
            }
        }
        if (text == null) {
            Files.delete(copy.resolve(file));
        } else {
            Files.write(copy.resolve(file), text.getBytes(StandardCharsets.UTF_8));
        }
        return copy;
    }

    protected static String read(String file) throws IOException {
        return new String(Files.readAllBytes(DATA.resolve(file)), StandardCharsets.UTF_8);
    }

    protected AppActivity launch() {
        AppActivity.authState = null;
        AccessEnablerAccess.authorize();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        return controller.get();
    }

    /** Launches the app and runs it until the featured shows are on screen. */
    protected AppActivity launchToFeaturedShows() {
        AppActivity activity = launch();
        runUntil(() -> fragment(activity, "FeatureShowsFragment") != null && !texts(activity.findViewById(R.id.content_container)).isEmpty());
        return activity;
    }

    /** Tells the sign-in stand-in which channels the user's TV package includes, and checks again. */
    protected static void entitle(String... channels) {
        AccessEnablerAccess.authorize(channels);
        AuthenticationManager.getInstance().checkAuthentication();
        run(300);
    }

    /** Idles the main looper, advancing its clock, until the condition holds (30 s of real time at most). */
    public static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("The condition did not hold in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles the main looper for the given time of its clock. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    protected static Fragment fragment(AppActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The texts of the visible text views under the view, in drawing order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Whether every image that Glide loads on screen under the view has finished, loaded or failed. */
    public static boolean imagesLoaded(View view) {
        if (!view.isShown()) {
            return true;
        }
        Object request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        if (request instanceof Request && ((Request) request).isRunning()) {
            return false;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!imagesLoaded(((ViewGroup) view).getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    protected static ImageView menuIcon(AppActivity activity) {
        return fragment(activity, HeaderFragment.NAME).getView().findViewById(R.id.menu);
    }

    protected static int menuIconResource(AppActivity activity) {
        return shadowOf(menuIcon(activity).getDrawable()).getCreatedFromResId();
    }

    protected static void openMenu(AppActivity activity) {
        menuIcon(activity).performClick();
        run(500);
    }

    protected static ListView menuList(AppActivity activity) {
        return fragment(activity, MenuFragment.NAME).getView().findViewById(R.id.listView);
    }

    /** The titles of the menu's entries; a selected one is marked with *. */
    protected static List<String> menuEntries(AppActivity activity) {
        List<String> titles = new ArrayList<>();
        ListView list = menuList(activity);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof MenuFragmentModel) {
                MenuFragmentModel model = (MenuFragmentModel) list.getItemAtPosition(i);
                titles.add(model.title + (model.isSelected() ? " *" : ""));
            }
        }
        return titles;
    }

    /** Scrolls the menu entry into view and taps its title. */
    protected static void pickMenu(AppActivity activity, String title) {
        List<String> entries = menuEntries(activity);
        int position = entries.indexOf(title) >= 0 ? entries.indexOf(title) : entries.indexOf(title + " *");
        if (position < 0) {
            throw new AssertionError("No entry " + title + " in " + entries);
        }
        ListView list = menuList(activity);
        list.setSelection(position);
        run(300);
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.title).performClick();
        run(500);
    }

    @After
    public void stopAll() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
        System.clearProperty(OkHttp.PORTAL_URL);
    }
}
