/*
 * Command-line entry point for checking an Android project. Given a checker class name and a
 * project path, it loads the checker, validates the project, and copies it to a temporary
 * directory. The checker then writes test sources into the copy, gradle's connectedAndroidTest
 * runs there, and the HTML report is copied out. main maps each known failure type to its own
 * console message, and the temporary copy is deleted on every exit from the build step.
 */
package com.gitlab.velnomex.hwchecker

import java.awt.Desktop
import java.io.File
import java.io.IOException
import java.net.URLClassLoader
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.readText

fun main(args: Array<String>) {
    when (args.size) {
        1 -> when (args[0]) {
            "-h", "/?", "/h", "-help", "/help", "--help" -> help()
            else -> usage()
        }
        // For example, `HW1 ~/proj` loads class HW1 and checks ~/proj. IOException and any other
        // exception not listed here is not caught.
        2 -> try {
            prepareAndRun(load(args[0]), Path.of(args[1]))
        } catch (e: InvalidHomeworkException) {
            println(args[0] + " is not a valid HW")
            System.err.println(e.message)
        } catch (e: WA) {
            println("Bad")
            println(e.message)
        } catch (e: NoTest) {
            println("Cannot find test")
            println(e.message)
            e.cause?.printStackTrace()
        } catch (e: MisconfiguredTest) {
            println("Test thinks that it is not configured:")
            println("\t${e.message}")
        }
        else -> usage()
    }
}

fun usage() {
    println("usage: java -jar hwchecker.jar HW{x} path/to/calculator")
    println("usage: java -jar hwchecker.jar --help")
    // `--usage` has no case in main; it falls to the else branch, which prints this same text.
    println("usage: java -jar hwchecker.jar --usage")
}

fun help() {
    usage()
    println("What is `HW{x}?")
    println("\tActual checker, distributed via chat, has name HW1.class for calculator.")
    println("\tPut it in same dir with this jar, then replace {x} with number.")
    println("\texample: java -jar hwchecker.jar HW1 ~/StudioProjects/hw1")
    println("What means `Bad`?")
    println("\tIncorrect solution, like `WA 1`, see message.")
    println("What means `Not a valid HW`?")
    println("\tSupplied directory is not a valid android project root.")
    println("\tIt MAY BE valid, in such cases it has non-standard layout.")
    println("I've got compiler errors")
    println("\tAdd to dependencies in app/build.gradle:")
    println("\t\tandroidTestImplementation 'androidx.test.uiautomator:uiautomator:2.2.0'")
    println("\t\tandroidTestImplementation 'org.hamcrest:hamcrest-core:1.3'")
    println("I've got OK!")
    println("\tNice, but you still need to show code.")
    println("I've got OOM/IOE/WTFError :(")
    println("\t:(")
    Thread.sleep(5_000)
    println("\t...okay, that's sad, proceed like it was `OK`")
}

/**
 * Besides the normal class path, classes are looked up in the current working directory, so
 * HW1.class must sit where the command is run. Any Throwable, such as a missing class or a failed
 * cast to TestCase, becomes NoTest.
 */
@Throws(NoTest::class)
fun load(cf: String): TestCase {
    try {
        return URLClassLoader(arrayOf(File(".").toURI().toURL()))
            .loadClass(cf)
            .newInstance() as TestCase
    } catch (e: Throwable) {
        throw NoTest("Cannot find `$cf`", e)
    }
}

@Throws(InvalidHomeworkException::class, MisconfiguredTest::class, WA::class)
fun prepareAndRun(test: TestCase, givenRoot: Path) {
    if (!Files.isDirectory(givenRoot))
        throw InvalidHomeworkException("`$givenRoot` is not a directory")
    val gradlew = givenRoot.resolve(SysSettings.gradlew)
    if (!Files.isRegularFile(gradlew))
        throw InvalidHomeworkException("No gradle wrapper at `$gradlew`")
    val manifest = givenRoot.resolve("app")
        .resolve("src")
        .resolve("main")
        .resolve("AndroidManifest.xml")
    // The package is then taken from the first line matching the regex. For
    // package="com.acme.calc" the captured group is com.acme.calc.
    if (!Files.isRegularFile(manifest))
        throw InvalidHomeworkException("Where is AndroidManifest.xml?.. Sure, not at `$manifest`")
    // Get package of HW taken by evil and vicious regex.
    val pkg = Regex("package.*=\"([a-zA-Z0-9._]+)\"").find(manifest.readText())?.groupValues?.get(1)
        ?: throw InvalidHomeworkException("Manifest at `$manifest` does not specifies package")
    if (pkg.isBlank())
        throw InvalidHomeworkException("Empty package?..")
    if (pkg.startsWith("com.example"))
        throw WA("Package is `$pkg`. Please, do not use `com.example.anything` as a package")
    val runRoot = Files.createTempDirectory("hw1c")
    val returnedReportRoot = Files.createTempDirectory("report")
    val htmlReport = returnedReportRoot.resolve("index.html")
    try {
        // The walk starts at givenRoot, so its contents go directly inside runRoot with no extra
        // level, and .git, .idea, build and .gradle are left out.
        Files.walkFileTree(givenRoot, DeepCopy(givenRoot, runRoot))
        val testRoot = runRoot.resolve("app/src/androidTest/java/")
        // createDirectories succeeds whether or not the copied project already had this path.
        Files.createDirectories(testRoot)
        // gradlew points into the original project, not the copy.
        val settings = Settings(gradlew, pkg)
        test.generate(settings, testRoot)
        // Blocks until gradle exits; the outcome is judged afterwards only by whether the report
        // exists.
        run(runRoot)
        val reportRoot = runRoot.resolve("app/build/reports/androidTests/connected/")
        // If gradle left no reports, nothing is copied, so no index.html appears.
        if (Files.isDirectory(reportRoot))
            Files.walkFileTree(reportRoot, DeepCopy(reportRoot, returnedReportRoot))
    } finally {
        // Runs even when the copy, generation or the build throws. The copied report lives outside
        // runRoot and is kept.
        Files.walkFileTree(runRoot, Nuke)
    }
    println("=============================================")
    if (Files.exists(htmlReport)) {
        println("All done, report is here: $htmlReport")
        // The browser is opened only where the AWT desktop supports BROWSE; otherwise the printed
        // path is all the user gets.
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            Desktop.getDesktop().browse(htmlReport.toUri())
        }
    } else
        println("There are some errors, see gradle's log above & ./hwchecker --help")
}

@Throws(IOException::class, InterruptedException::class)
fun run(root: Path) {
    System.gc()
    (if (SysSettings.isWindows) {
        ProcessBuilder("cmd.exe", "/c", "gradlew.bat", "connectedAndroidTest")
    } else {
        ProcessBuilder("bash", "./gradlew", "connectedAndroidTest")
    }).directory(root.toFile()).inheritIO().start().waitFor()
}
