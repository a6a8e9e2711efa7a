/*
 * A small HTTP layer. HttpRequest.Builder collects a URL and a method, defaulting to GET.
 * HttpClient.execute runs the request synchronously on the shared OkHttp client and returns its
 * code, message and body.
 */
package com.prilano.core.http

import com.prilano.core.http.exception.HttpResponseException
import com.prilano.library.network.OkHttp
import okhttp3.Request
import java.io.IOException

data class HttpResponse(val code: Int, val message: String, val body: String)

class HttpRequest private constructor(val url: String, val method: String) {
    class Builder {
        private var url = ""
        private var method = "GET"
        fun url(url: String) = apply { this.url = url }
        fun get() = apply { method = "GET" }
        fun build() = HttpRequest(url, method)
    }
}

/**
 * Executes requests through the app's OkHttp client; failures and error codes throw
 * HttpResponseException.
 */
class HttpClient {
    @Throws(HttpResponseException::class)
    fun execute(request: HttpRequest): HttpResponse {
        try {
            // No request body is passed, which GET requires; use closes the response once it has
            // been read.
            OkHttp.getOkHttpClient().newCall(Request.Builder().url(request.url).method(request.method, null).build()).execute().use {
                val body = it.body()?.string() ?: ""
                if (!it.isSuccessful) throw HttpResponseException("${it.code()} ${it.message()}", it.code())
                return HttpResponse(it.code(), it.message(), body)
            }
        } catch (e: IOException) {
            // The error thrown above for a non-success code is itself an IOException. It is
            // rethrown as is, so its code is not lost by wrapping it again.
            if (e is HttpResponseException) throw e
            throw HttpResponseException(e.toString())
        }
    }
}
