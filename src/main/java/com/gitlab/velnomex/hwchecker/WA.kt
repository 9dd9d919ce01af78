package com.gitlab.velnomex.hwchecker

/**
 * Wrong answer: the solution is incorrect.
 */
class WA(msg: String) : Exception(msg)
