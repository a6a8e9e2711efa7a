/*
 * One shared Json instance that skips keys the models don't declare.
 */
package com.prilano.core.parser

import kotlinx.serialization.json.Json

object ParserFactory {
    private val json = Json { ignoreUnknownKeys = true }

    @JvmStatic
    fun getJsonParser() = json
}
