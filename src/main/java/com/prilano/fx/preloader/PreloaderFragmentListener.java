/*
 * Callback the preloader screen uses to report that its loading period has ended.
 */
package com.prilano.fx.preloader;

import java.util.EventListener;

public interface PreloaderFragmentListener extends EventListener {
    void onPreloaderFragmentComplete();
}
