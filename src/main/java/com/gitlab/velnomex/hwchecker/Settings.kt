package com.gitlab.velnomex.hwchecker

import java.nio.file.Path

/**
 * Settings for [TestCase.generate].
 * @param gradlew gradlew or gradlew.bat - depends on OS.
 * @param packageName package declared in AndroidManifest.xml.
 */
data class Settings(
    val gradlew: Path,
    val packageName: String
)
