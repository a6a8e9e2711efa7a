/*
 * Callbacks that AdvertisingManager forwards AdNetwork events to: AdListener for banner and native
 * views, InterstitialAdListener for full-screen ads.
 */
package com.prilano.advertising.listener

interface AdListener {
    fun onAdOpened()
    fun onAdClosed()
    fun onAdFailedToLoad(s: String)
    fun onAdLoaded()
    fun onAdImpression()
    fun onAdClicked()
}

interface InterstitialAdListener {
    fun onAdDismissedFullScreenContent()
    fun onAdFailedToLoad(s: String)
    fun onAdFailedToShowFullScreenContent(s: String)
    fun onAdLoaded()
    fun onAdShowedFullScreenContent()
}
