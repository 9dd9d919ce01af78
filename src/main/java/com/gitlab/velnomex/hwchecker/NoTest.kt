/*
 * Raised when the checker class cannot be loaded, carrying the cause.
 */
package com.gitlab.velnomex.hwchecker

class NoTest(msg: String, e: Throwable) : Exception(msg, e)
