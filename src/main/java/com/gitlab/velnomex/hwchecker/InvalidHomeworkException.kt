package com.gitlab.velnomex.hwchecker

/**
 * Exception[Exception] for invalid homework.
 * @param msg message, will be shown to user.
 */
class InvalidHomeworkException(msg: String) : Exception(msg)
