package com.prilano.advertising.config

object Environment {
    private const val FEED_BASE_URL = "https://ads.videoportal.example/feeds/v1/"

    /** The ad feed of an application. */
    @JvmStatic
    fun getFeedUrl(packageName: String) = "$FEED_BASE_URL$packageName.json"
}
