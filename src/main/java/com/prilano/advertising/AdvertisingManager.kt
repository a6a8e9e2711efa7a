/*
 * Builds each screen's ads from a cached feed. load stores the application context, creates the
 * FeedV1Provider and starts a background fetch. getAds and getAd reuse the cached feed or fetch it
 * again, then turn a screen's placements into Ad values. The view methods pass an Ad's unit and
 * size to AdNetwork and map AdNetwork's events onto the app's listeners.
 */
package com.prilano.advertising

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.example.adnetwork.AdNetwork
import com.prilano.advertising.feed.Feed
import com.prilano.advertising.feed.v1.Ad
import com.prilano.advertising.listener.AdListener
import com.prilano.advertising.listener.InterstitialAdListener
import com.prilano.advertising.logger.AdLogger
import com.prilano.advertising.provider.feed.FeedProvider
import com.prilano.advertising.provider.feed.implementation.FeedV1Provider
import com.prilano.core.http.HttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The app's ads: the ad feed, loaded once at the start, says which ads each screen shows; the ad
 * network renders them.
 */
object AdvertisingManager {

    const val TAG = "AdvertisingManager"

    private val logger = AdLogger()
    private var context: Context? = null
    private var provider: FeedProvider? = null

    /**
     * Written by whichever coroutine finishes a fetch and read by callers on other threads.
     */
    @Volatile
    private var feed: Feed? = null

    /**
     * Starts loading the feed of the application; until it is loaded, the calls below suspend
     * while they load it.
     */
    @JvmStatic
    fun load(context: Context) {
        this.context = context.applicationContext
        provider = FeedV1Provider(context.packageName, HttpClient(), logger)
        // Dropping the cached feed makes the next loadFeed fetch again instead of returning the
        // old one.
        feed = null
        @Suppress("OPT_IN_USAGE")
        GlobalScope.launch(Dispatchers.IO) { loadFeed() }
    }

    private suspend fun loadFeed(): Feed? {
        feed?.let { return it }
        return try {
            provider?.fetchFeed()?.also { feed = it }
        } catch (e: Exception) {
            // Failures are logged but not cached, so the next getAds call tries again; before load
            // the provider is null, so the result is null as well.
            logger.e(TAG, "feed failed to load: $e")
            null
        }
    }

    /**
     * The screen's ads by position, in the feed's order; empty when the feed has none for it.
     */
    suspend fun getAds(screen: String): Map<Int, Ad> {
        val feed = loadFeed() ?: return emptyMap()
        // Entries keep the feed's order. A repeated position keeps its first slot but holds the
        // later placement's Ad.
        val ads = LinkedHashMap<Int, Ad>()
        feed.getScreen(screen)?.ads?.forEach {
            val size = feed.getSize(it.size)
            // A size name the feed doesn't define gives an empty adType and a 0 by 0 size.
            ads[it.position] = Ad(it.position, it.adUnit, it.size, feed.getAdType(it.size) ?: "", size?.width ?: 0, size?.height ?: 0)
        }
        return ads
    }

    /** The screen's first ad, or null. */
    suspend fun getAd(screen: String): Ad? = getAds(screen).values.firstOrNull()

    fun getStandardAdView(ad: Ad, listener: AdListener): View? {
        // Only load sets context, so before load this returns null and builds no view.
        val context = context ?: return null
        return AdNetwork.bannerView(context, ad.adUnit, ad.width, ad.height, bannerListener(listener))
    }

    fun showNativeAdView(ad: Ad, parent: ViewGroup, listener: AdListener) {
        // Uses the parent's context, so this also works before load.
        parent.addView(AdNetwork.nativeView(parent.context, ad.adUnit, bannerListener(listener)))
    }

    fun showInterstitialAd(activity: Activity, ad: Ad, listener: InterstitialAdListener) {
        AdNetwork.showInterstitial(activity, ad.adUnit, object : AdNetwork.Listener {
            override fun onLoaded() = listener.onAdLoaded()
            override fun onShown() = listener.onAdShowedFullScreenContent()
            override fun onClosed() = listener.onAdDismissedFullScreenContent()
            // Clicks on an interstitial reach no listener method.
            override fun onClicked() {}
        })
    }

    private fun bannerListener(listener: AdListener) = object : AdNetwork.Listener {
        override fun onLoaded() = listener.onAdLoaded()
        override fun onShown() = listener.onAdImpression()
        override fun onClosed() = listener.onAdClosed()
        // One click reports onAdClicked and then onAdOpened.
        override fun onClicked() {
            listener.onAdClicked()
            listener.onAdOpened()
        }
    }
}
