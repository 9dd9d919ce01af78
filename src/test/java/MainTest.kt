/*
 * Exercises the checker's entry point end to end: each test calls main through a helper that
 * redirects both output streams into one buffer, then matches the printed text. The tests cover
 * help and usage output and unknown or non-TestCase checker names. They also cover each project
 * validation message in turn, a full run against stubs/calculator with its HTML report, and the
 * copy visitor that skips VCS, IDE and build folders. Temporary directories are removed with Nuke.
 */
import com.gitlab.velnomex.hwchecker.DeepCopy
import com.gitlab.velnomex.hwchecker.NoTest
import com.gitlab.velnomex.hwchecker.Nuke
import com.gitlab.velnomex.hwchecker.load
import com.gitlab.velnomex.hwchecker.main
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.AccessDeniedException
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Path
import java.util.stream.Collectors
import kotlin.io.path.createDirectories
import kotlin.io.path.readText
import kotlin.io.path.writeText

class MainTest {
    /** Runs main and returns what it printed on stdout and stderr. */
    private fun captured(vararg args: String): String {
        val buffer = ByteArrayOutputStream()
        // The original streams are restored in finally, so a main that throws, as in the
        // copy-failure case, does not leave later tests printing into this buffer.
        val (out, err) = System.out to System.err
        // Both streams share one auto-flushing buffer, so the expected text can interleave stdout
        // and stderr lines in the order they were written.
        System.setOut(PrintStream(buffer, true))
        System.setErr(PrintStream(buffer, true))
        try {
            main(arrayOf(*args))
        } finally {
            System.setOut(out)
            System.setErr(err)
        }
        return buffer.toString()
    }

    /**
     * Files.walk includes root itself, which relativizes to the empty path; use closes the walk
     * stream.
     */
    private fun tree(root: Path) = Files.walk(root).use { it.map(root::relativize).collect(Collectors.toList()) }

    @Test
    fun helpAndUsage() {
        val help = captured("--help")
        assertTrue(help.contains("What means `Bad`?") && help.endsWith("proceed like it was `OK`\n"))
        for (args in listOf(arrayOf("--usage"), arrayOf("HW1", "a", "b")))
            // Both the explicit flag and a call with one argument too many must print exactly
            // three lines that start with the usage prefix.
            assertEquals(3, captured(*args).lines().count { it.startsWith("usage: java -jar hwchecker.jar") })
    }

    @Test
    fun missingOrForeignCheckerIsNoTest() {
        // A class that exists but is not a TestCase is rejected the same way as a missing one.
        assertThrows(NoTest::class.java) { load("java.lang.String") }
        assertTrue(captured("NoSuchChecker", "stubs/calculator").startsWith("Cannot find test\nCannot find `NoSuchChecker`\n"))
    }

    @Test
    fun projectChecksReachMain() {
        val root = Files.createTempDirectory("hw")
        val manifest = root.resolve("app/src/main/AndroidManifest.xml")
        fun check(expected: String) = assertTrue(captured("Checker", root.toString()).contains(expected))
        try {
            // Each step below adds one missing piece to the project, so the next message appears
            // in turn: directory, gradle wrapper, manifest, package attribute, then package
            // prefix.
            assertEquals("Checker is not a valid HW\n`$root/none` is not a directory\n", captured("Checker", "$root/none"))
            check("Checker is not a valid HW\nNo gradle wrapper at")
            root.resolve("gradlew").writeText("")
            check("Checker is not a valid HW\nWhere is AndroidManifest.xml?")
            manifest.parent.createDirectories()
            manifest.writeText("<manifest/>")
            check("Checker is not a valid HW\nManifest at `$manifest` does not specifies package")
            manifest.writeText("<manifest package=\"com.example.calc\"/>")
            // A com.example package passes the structure checks but gets the verdict Bad instead
            // of "not a valid HW".
            assertEquals("Bad\nPackage is `com.example.calc`. Please, do not use `com.example.anything` as a package\n",
                captured("Checker", root.toString()))
            // An entry that cannot be copied ends the run, and its temporary copy is still deleted.
            manifest.writeText("<manifest package=\"org.hw\"/>")
            // The dangling link is what makes the copy throw NoSuchFileException below.
            Files.createSymbolicLink(root.resolve("gone"), root.resolve("nowhere"))
            // Counts siblings of root whose names start with hw1c. An equal count before and after
            // the failed run shows the temporary copy was removed.
            val copies = { Files.list(root.parent).use { all -> all.filter { it.fileName.toString().startsWith("hw1c") }.count() } }
            val left = copies()
            assertThrows(NoSuchFileException::class.java) { captured("Checker", root.toString()) }
            assertEquals(left, copies())
        } finally {
            Files.walkFileTree(root, Nuke)
        }
    }

    @Test
    fun checkReportsGeneratedTestsAndLeavesProjectAlone() {
        val project = Path.of("stubs/calculator")
        val before = tree(project)
        val out = captured("Checker", project.toString())
        // The !! fails the test if main never printed the report line.
        val report = Path.of(Regex("All done, report is here: (.+)").find(out)!!.groupValues[1])
        // The package comes from the stub project's manifest, and the test name comes from
        // Checker.
        assertTrue(report.readText().contains("<h2>org.homework.calculator.UIATest</h2><ul>\n<li>addsTwoNumbers</li>"))
        // An unchanged tree shows the run worked on a copy and left nothing in the project.
        assertEquals(before, tree(project))
    }

    @Test
    fun checkWithoutReportOrConfigurationSaysSo() {
        assertTrue(captured("Silent", "stubs/calculator").contains("There are some errors, see gradle's log above"))
        assertTrue(captured("Misconfigured", "stubs/calculator").endsWith("Test thinks that it is not configured:\n\tno emulator\n"))
    }

    @Test
    fun copySkipsVcsIdeAndBuildFolders() {
        val (from, to) = Files.createTempDirectory("from") to Files.createTempDirectory("to")
        // Only app should reach the target; the other four are the folders the copy skips.
        for (dir in listOf(".git", ".idea", "build", ".gradle", "app"))
            from.resolve(dir).createDirectories().resolve("f").writeText(dir)
        Files.walkFileTree(from, DeepCopy(from, to))
        // Sorting removes any dependence on walk order; the empty path is the target root itself.
        assertEquals(listOf(Path.of(""), Path.of("app"), Path.of("app/f")), tree(to).sorted())
        val unreadable = AccessDeniedException(from.resolve("app/f").toString())
        // A failure to read a file is rethrown and does not skip the file.
        assertThrows(AccessDeniedException::class.java) { DeepCopy(from, to).visitFileFailed(from.resolve("app/f"), unreadable) }
        Files.walkFileTree(from, Nuke)
        Files.walkFileTree(to, Nuke)
    }
}
