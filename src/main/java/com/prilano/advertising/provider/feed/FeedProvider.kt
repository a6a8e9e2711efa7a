/*
 * Suspending source of the ad feed that AdvertisingManager caches once fetched.
 */
package com.prilano.advertising.provider.feed

import com.prilano.advertising.feed.Feed

interface FeedProvider {
    suspend fun fetchFeed(): Feed?
}
