/*
 * Creates feed parsers that share one logger. FeedParserV1 decodes a body into FeedV1 with the
 * given Json settings and logs the screen count. Decoding errors reach the caller.
 */
package com.prilano.advertising.parser

import com.prilano.advertising.feed.v1.implementation.FeedV1
import com.prilano.advertising.logger.AdLogger
import kotlinx.serialization.json.Json

class FeedParserFactory(private val logger: AdLogger) {

    fun createFeedParserV1(json: Json) = FeedParserV1(json, logger)

    class FeedParserV1(private val json: Json, private val logger: AdLogger) {
        fun parse(body: String): FeedV1 {
            val feed = json.decodeFromString(FeedV1.serializer(), body)
            logger.d("FeedParserV1", "parsed ${feed.screens.size} screens")
            return feed
        }
    }
}
