package com.gitlab.velnomex.hwchecker

/**
 * Exception, which means that the test can't run.
 * @param msg message.
 * @param e optional exception, which caused failure.
 */
class MisconfiguredTest @JvmOverloads constructor(msg: String, e: Throwable? = null) : Exception(msg, e)
