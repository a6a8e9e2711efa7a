/*
 * Drives the app's sign-in flow end to end under Robolectric. Each test starts the portal server
 * on the shared data folder and launches to the featured shows. It then works the menu, the login
 * list of providers, the subscribe prompt and the show rows by clicks and looper idling. It
 * asserts on fragments found by tag, snackbar text, saved preferences and the
 * AuthenticationManager singleton's state. Sign-in goes through the menu's Login entry, so a test
 * that needs a signed-in user calls signIn before touching playback. The remaining tests check the
 * configuration details, the state each entitlement answer posts, and the signature generator
 * against a freshly made key.
 */
package com.prilano.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilano.fx.auth.AuthenticationManager;
import com.prilano.fx.auth.AuthenticationState;
import com.prilano.fx.auth.LoginFragment;
import com.prilano.fx.auth.SubscribeFragment;
import com.prilano.fx.show.ShowFragment;
import com.prilano.fx.web.WebFragment;
import com.prilano.library.adobepass.Details;
import com.prilano.library.adobepass.crypto.SignatureGenerator;
import com.prilano.library.view.ExpandableLayout;
import com.prilano.library.view.ExtendedWebView;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Signature;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class AuthTest extends AppTestSupport {

    private AppActivity activity;

    @Before
    public void start() throws Exception {
        // startServer sets the portal URL property, so it has to run before the launch below for
        // the app's first requests to reach this server.
        startServer(DATA);
        // The launch waits until the featured shows fragment shows text, so each test starts from
        // a loaded home screen.
        activity = launchToFeaturedShows();
    }

    private SharedPreferences activityPreferences() {
        // Mode 0 is private mode; this is the preferences file that the tests read
        // PREFS_PROVIDER_ID from.
        return activity.getSharedPreferences(AppActivity.NAME, 0);
    }

    private RecyclerView providers() {
        // Works only while the login fragment is attached; otherwise the lookup by tag gives null
        // and getView cannot be reached.
        return fragment(activity, LoginFragment.NAME).getView().findViewById(R.id.providers);
    }

    private String snackbar() {
        View text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // Answers null when no snackbar is on screen, so checks written as
        // constant.equals(snackbar()) stay false instead of throwing.
        return text == null ? null : ((TextView) text).getText().toString();
    }

    /** Signs in through the menu with the provider at the index of the login screen's list. */
    static void signIn(AppActivity activity, int provider) {
        openMenu(activity);
        pickMenu(activity, "Login");
        RecyclerView list = fragment(activity, LoginFragment.NAME).getView().findViewById(R.id.providers);
        // getChildAt counts laid-out rows, so the index is a visible row rather than an adapter
        // position.
        list.getChildAt(provider).performClick();
        // Waits for the AdobePassAuthentication state instead of a snackbar, then idles 500 ms
        // more so the screens follow the state change.
        runUntil(() -> AuthenticationManager.getInstance().getAuthState() instanceof AuthenticationState.AdobePassAuthentication);
        run(500);
    }

    @Test
    public void loginListsTheProvidersAndSignsInWithTheTappedOne() {
        openMenu(activity);
        pickMenu(activity, "Login");
        assertNotNull(fragment(activity, LoginFragment.NAME));
        // The config lists three providers, and each one becomes a row.
        assertEquals(3, providers().getAdapter().getItemCount());

        // Row 1 is maplesat, which the saved preference, the user id and the activity's authState
        // all reflect afterwards.
        providers().getChildAt(1).performClick();
        runUntil(() -> "Sign In Successful".equals(snackbar()));
        // A successful sign-in closes the login screen by itself.
        assertNull(fragment(activity, LoginFragment.NAME));
        assertEquals("maplesat", activityPreferences().getString("PREFS_PROVIDER_ID", ""));
        assertEquals("user-maplesat", AuthenticationManager.getInstance().getLoginUserID());
        assertEquals("maplesat", ((AuthenticationState.AdobePassAuthentication) AppActivity.authState).provider.id);

        openMenu(activity);
        // Once signed in, the menu offers Logout in place of Login.
        assertTrue(menuEntries(activity).contains("Logout"));
        assertFalse(menuEntries(activity).contains("Login"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void loginRowsShowTheProviderImagesTheServerServes() throws Exception {
        openMenu(activity);
        pickMenu(activity, "Login");
        // Waits until no Glide request under the list is still running, so each row's drawable is
        // the final bitmap.
        runUntil(() -> imagesLoaded(providers()));
        String[] logos = {"bdu-northcable.png", "bdu-maplesat.png", "bdu-lakefibre.png"};
        // Row i is expected to show logos[i], so the list keeps the config's order.
        for (int i = 0; i < logos.length; i++) {
            byte[] png = Files.readAllBytes(DATA.resolve("images").resolve(logos[i]));
            Bitmap served = BitmapFactory.decodeByteArray(png, 0, png.length);
            Drawable shown = ((ImageView) providers().getChildAt(i).findViewById(R.id.image)).getDrawable();
            assertTrue(shown instanceof BitmapDrawable);
            // Compares only the top-left pixel of the served file and the shown bitmap; the NATIVE
            // graphics mode above is what makes Robolectric decode real pixels.
            assertEquals(served.getPixel(0, 0), ((BitmapDrawable) shown).getBitmap().getPixel(0, 0));
        }
    }

    @Test
    public void backClosesTheLoginScreenWithoutSigningIn() {
        openMenu(activity);
        pickMenu(activity, "Login");
        activity.onBackPressed();
        run(500);
        assertNull(fragment(activity, LoginFragment.NAME));
        assertTrue(AuthenticationManager.getInstance().getAuthState() instanceof AuthenticationState.NoAuthentication);
        // The empty default means no provider id was saved.
        assertEquals("", activityPreferences().getString("PREFS_PROVIDER_ID", ""));
    }

    @Test
    public void logoutSignsOutAndForgetsTheUserAndProvider() {
        // Provider 0 is northcable, as the state test below confirms.
        signIn(activity, 0);
        openMenu(activity);
        pickMenu(activity, "Logout");
        runUntil(() -> "Signed Out".equals(snackbar()));
        // Logout resets both the saved provider and the user id to the empty string.
        assertEquals("", activityPreferences().getString("PREFS_PROVIDER_ID", ""));
        assertEquals("", AuthenticationManager.getInstance().getLoginUserID());
        openMenu(activity);
        assertTrue(menuEntries(activity).contains("Login"));
    }

    private ExpandableLayout firstRow() {
        // The rows exist only after the current show is tapped, so each call opens the show again.
        ShowsTest.tapCurrentShow(activity);
        return ShowsTest.row(activity, 0);
    }

    /** Opens the current show and answers its first row's text of what stops playback, then closes the show. */
    private String untilText() {
        TextView until = firstRow().findViewById(R.id.until);
        // A hidden text counts as empty, so the fully entitled case compares with "".
        String text = until.getVisibility() == View.VISIBLE ? until.getText().toString() : "";
        // Closing the show lets the next call reopen it and see rows built for the new
        // authentication state.
        activity.onBackPressed();
        run(500);
        return text;
    }

    @Test
    public void theRowsSayWhatStopsPlayback() {
        assertEquals("Sign in with your TV provider to watch", untilText());
        signIn(activity, 0);
        // Signed in with no channels yet gives the package message.
        assertEquals("Your TV package does not include this channel", untilText());
        entitle("fxxnowcanada");
        // With only fxxnowcanada entitled, the first row asks to add its channel, so that row
        // needs a different channel.
        assertEquals("Add this channel to your TV package to watch", untilText());
        entitle("fxnowcanada");
        // Entitling fxnowcanada clears the text, so the first row's channel is fxnowcanada.
        assertEquals("", untilText());
    }

    @Test
    public void playWhileSignedOutOpensTheLoginScreen() {
        // Play while signed out leads to the login screen rather than playback.
        firstRow().findViewById(R.id.play).performClick();
        run(500);
        assertNotNull(fragment(activity, LoginFragment.NAME));
    }

    @Test
    public void playWithoutEntitlementsOpensTheSubscribePromptAndItsDetailsLink() {
        // Provider 2 is lakefibre; with no entitle call this user has no channels, so play opens
        // the subscribe prompt.
        signIn(activity, 2);
        firstRow().findViewById(R.id.play).performClick();
        run(500);
        SubscribeFragment subscribe = (SubscribeFragment) fragment(activity, SubscribeFragment.NAME);
        assertNotNull(subscribe);
        // With a logo URL in the config, the prompt shows the provider's image.
        assertEquals(View.VISIBLE, subscribe.getView().findViewById(R.id.providerImage).getVisibility());

        subscribe.getView().findViewById(R.id.details).performClick();
        run(500);
        WebFragment web = (WebFragment) fragment(activity, WebFragment.NAME);
        // The details link opens the web fragment, and the shadow reports the last URL handed to
        // its inner WebView.
        assertEquals("https://www.videoportal.example/how-to-order/", shadowOf(((ExtendedWebView) web.getView()).webView).getLastLoadedUrl());
    }

    @Test
    public void playWithoutEntitlementsThroughAProviderWithoutALogoOpensTheSubscribePrompt() throws Exception {
        // Blanks lakefibre's logo URL in the config, so that provider has no image.
        relaunchWith(read("config.json").replace("https://www.videoportal.example/images/bdu-lakefibre.png", ""));
        openMenu(activity);
        pickMenu(activity, "Login");
        View lakeFibre = providers().getChildAt(2);
        // A row without a logo hides the image entirely but keeps the title.
        assertEquals(View.GONE, lakeFibre.findViewById(R.id.image).getVisibility());
        assertEquals("Lake Fibre", ((TextView) lakeFibre.findViewById(R.id.title)).getText().toString());
        // The login screen is closed first because signIn opens it again through the menu.
        activity.onBackPressed();
        run(500);
        signIn(activity, 2);
        firstRow().findViewById(R.id.play).performClick();
        run(500);
        SubscribeFragment subscribe = (SubscribeFragment) fragment(activity, SubscribeFragment.NAME);
        assertNotNull(subscribe);
        // Without a logo the prompt's image is INVISIBLE rather than GONE, so it still keeps its
        // space in the layout.
        assertEquals(View.INVISIBLE, subscribe.getView().findViewById(R.id.providerImage).getVisibility());
    }

    /** Starts the app again against a copy of the stand-in data with the given config. */
    private void relaunchWith(String config) throws Exception {
        // Tears down the current activity and server first; stopAll later handles the new ones
        // through the reassigned controller and server fields.
        controller.pause().stop().destroy();
        server.stop();
        // dataWith copies the data folder to a temporary directory and replaces config.json only
        // there, so the shared folder stays unchanged.
        startServer(dataWith("config.json", config));
        activity = launchToFeaturedShows();
    }

    @Test
    public void rulesOfDetailsAndTheLoginPresenter() throws Exception {
        Details details = AuthenticationManager.getInstance().getDetails();
        assertEquals("prilanofx", details.getRequestorId());
        assertEquals(Arrays.asList("fxnowcanada", "fxxnowcanada", "fxxnowcanadaplus"), details.getChannelIds());
        assertEquals(3, details.getProviders().size());
        assertEquals("Lake Fibre", details.findProviderById("lakefibre").title);
        // An unknown provider id yields an empty provider rather than null.
        assertTrue(details.findProviderById("nobody").isEmpty);
        assertEquals("fxxnowcanada", details.findChannel("fxx").id);
        // "fxx" resolves to fxxnowcanada, while an unmatched name yields an empty result.
        assertTrue(details.findChannel("abc").isEmpty());


        // Prepends a second maplesat entry with an empty image URL to the bdus list.
        relaunchWith(read("config.json").replace("\"bdus\": [",
                "\"bdus\": [{\"id\": \"maplesat\", \"name\": \"Maple Satellite\", \"image\": {\"url\": \"\"}},"));
        assertEquals(4, AuthenticationManager.getInstance().getDetails().getProviders().size());
        openMenu(activity);
        pickMenu(activity, "Login");
        // The details keep all four entries, duplicate included, yet the login list still has
        // three rows, so the presenter leaves one out.
        assertEquals(3, providers().getAdapter().getItemCount());
    }

    @Test
    public void rulesOfTheStatesEachAuthenticationAnswerPosts() {
        AuthenticationManager manager = AuthenticationManager.getInstance();
        assertTrue(manager.getAuthState() instanceof AuthenticationState.NoAuthentication);
        assertTrue(manager.getEnabledEntitlements().isEmpty());

        signIn(activity, 0);
        // Entitles two channels: the regular fxx one and its plus variant.
        entitle("fxxnowcanada", "fxxnowcanadaplus");
        AuthenticationState.AdobePassAuthentication state = (AuthenticationState.AdobePassAuthentication) manager.getAuthState();
        assertEquals("northcable", state.provider.id);
        assertEquals("fxxnowcanada", state.channel.id);
        // The authorization joins the provider and channel ids with a colon.
        assertEquals("northcable:fxxnowcanada", state.authorization);
        // isPlusEnabled holds once fxxnowcanadaplus is among the entitlements.
        assertTrue(manager.isPlusEnabled());
        assertTrue(manager.isChannelEnabled("fxxnowcanada"));
        assertFalse(manager.isChannelEnabled("fxnowcanada"));

        manager.logout(activity);
        // 200 ms of looper time is enough for logout to post the signed-out state and empty the
        // entitlements.
        run(200);
        assertTrue(manager.getAuthState() instanceof AuthenticationState.NoAuthentication);
        assertTrue(manager.getEnabledEntitlements().isEmpty());
    }

    @Test
    public void rulesOfTheSignatureGenerator() throws Exception {
        Path file = Files.createTempDirectory("keys").resolve("key.p12");
        // Runs the current JDK's keytool to make a 2048-bit RSA key pair in a PKCS12 file inside a
        // temporary folder; inheritIO sends its output to the test log.
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                "-keyalg", "RSA", "-keysize", "2048", "-alias", "key", "-dname", "CN=test", "-storetype", "PKCS12",
                "-keystore", file.toString(), "-storepass", "secret", "-keypass", "secret").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        byte[] bytes = Files.readAllBytes(file);
        KeyStore store = KeyStore.getInstance("PKCS12");
        // The same bytes are loaded again so that the certificate's public key can check the
        // result.
        store.load(new ByteArrayInputStream(bytes), "secret".toCharArray());

        String signed = SignatureGenerator.getInstance(new ByteArrayInputStream(bytes), "secret").generateSignature("prilanofx");
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(store.getCertificate("key").getPublicKey());
        verifier.update("prilanofx".getBytes("UTF-8"));
        // The result must be an SHA256withRSA signature over the UTF-8 requestor id,
        // Base64-encoded without line breaks.
        assertTrue(verifier.verify(android.util.Base64.decode(signed, android.util.Base64.NO_WRAP)));
    }
}
