/*
 * Downloads the version 1 advertising feed for one package and parses it into a FeedV1. fetchFeed
 * builds a GET request from Environment.getFeedUrl(packageName) and runs it through the injected
 * HttpClient on the IO dispatcher. It logs the response status and body, then passes the body to
 * the V1 parser that FeedParserFactory builds.
 */
package com.prilano.advertising.provider.feed.implementation

import com.prilano.advertising.AdvertisingManager
import com.prilano.advertising.config.Environment
import com.prilano.advertising.feed.Feed
import com.prilano.advertising.feed.v1.implementation.FeedV1
import com.prilano.advertising.logger.AdLogger
import com.prilano.advertising.parser.FeedParserFactory
import com.prilano.advertising.provider.feed.FeedProvider
import com.prilano.core.http.HttpClient
import com.prilano.core.http.HttpRequest
import com.prilano.core.http.exception.HttpResponseException
import com.prilano.core.parser.ParserFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FeedV1Provider(
    private val packageName: String,
    private val httpClient: HttpClient,
    private val logger: AdLogger
): FeedProvider {

    /**
     * The log tag joins the manager's tag with the FeedProvider interface name, not this class's
     * name.
     */
    private val TAG: String = "${AdvertisingManager.TAG} | ${FeedProvider::class.java.simpleName}"

    override suspend fun fetchFeed(): Feed? {

        // This stays null unless parsing finishes. withContext suspends until its block returns,
        // so the assignment made inside it is visible at the return below.
        var feed: FeedV1? = null
        try {

            withContext(Dispatchers.IO) {

                val request = HttpRequest.Builder()
                    .url(Environment.getFeedUrl(packageName))
                    .get()
                    .build()

                val response = httpClient.execute(request)
                logger.d(TAG, "Response Code = ${response.code} Response Message = ${response.message}")
                logger.d(TAG, "Response body = ${response.body}")

                feed = FeedParserFactory(logger)
                    .createFeedParserV1(ParserFactory.getJsonParser())
                    .parse(response.body)
            }

        } catch (e: HttpResponseException) {
            // Only HttpResponseException is handled, and the method then returns null; any other
            // exception propagates to the caller.
            logger.e(TAG, e.message)
            e.printStackTrace()
        }

        return feed

    }

}
