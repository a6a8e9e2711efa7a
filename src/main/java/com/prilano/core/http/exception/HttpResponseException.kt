package com.prilano.core.http.exception

import java.io.IOException

/** A request that failed or was answered with an error code. */
class HttpResponseException(message: String, val code: Int = 0) : IOException(message)
