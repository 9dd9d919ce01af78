/*
 * Picks Windows or Unix tool names once, from os.name, ignoring case.
 */
package com.gitlab.velnomex.hwchecker

object SysSettings {
    val isWindows = System.getProperty("os.name").contains("Windows", true)
    val gradlew = if (isWindows) "gradlew.bat" else "gradlew"
    val shell = if (isWindows) "cmd.exe" else "bash"
}
