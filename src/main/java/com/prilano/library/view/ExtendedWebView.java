/*
 * Holds a WebView that fills the frame. init turns on JavaScript and DOM storage and installs a
 * link handler that decides where navigations go. destroy stops loading, removes the WebView from
 * the frame and destroys it, after which the public webView must not be used.
 */
package com.prilano.library.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * A frame holding a WebView. Links open inside it, or in the browser when the init parameters
 * say so.
 */
public class ExtendedWebView extends FrameLayout {

    public static final class InitParams {
        boolean loadPagesInBrowser;

        public InitParams loadPagesInBrowser(boolean value) {
            loadPagesInBrowser = value;
            return this;
        }
    }

    public final WebView webView;

    public ExtendedWebView(Context context) {
        super(context);
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void init(InitParams params) {
        // These settings apply to every page, whichever way its links open.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView load the link itself; returning true means an
                // outside app took it.
                if (!params.loadPagesInBrowser) {
                    return false;
                }
                try {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString())));
                } catch (ActivityNotFoundException e) {
                    return false;
                }
                return true;
            }
        });
    }

    public void load(String url) {
        webView.loadUrl(url);
    }

    public void destroy() {
        webView.stopLoading();
        removeView(webView);
        webView.destroy();
    }
}
