/*
 * Three TestCase implementations that the tests load by class name. One generates a UI test with
 * setup, a teardown that stops the app and one test. One generates nothing. One fails at once with
 * MisconfiguredTest.
 */
import com.gitlab.velnomex.hwchecker.MisconfiguredTest
import com.gitlab.velnomex.hwchecker.Settings
import com.gitlab.velnomex.hwchecker.TestCase
import com.squareup.javapoet.CodeBlock
import java.nio.file.Path

// Checkers in the default package, loaded by name from the current directory as main loads HW1.

class Checker : TestCase {
    override fun generate(settings: Settings, out: Path) {
        TestCase.generateBase(settings, listOf(
            TestCase.before(settings),
            TestCase.after(CodeBlock.builder().addStatement(TestCase.kill(settings)).build()),
            TestCase.mkTest("addsTwoNumbers", TestCase.waitForReady(settings.packageName))
        ), listOf()).writeTo(out)
    }
}

class Silent : TestCase {
    /**
     * Produces no source, so MainTest expects main to point to errors in gradle's log.
     */
    override fun generate(settings: Settings, out: Path) {}
}

class Misconfigured : TestCase {
    /**
     * The message given here must show up in main's output after a tab, under "Test thinks that it
     * is not configured:".
     */
    override fun generate(settings: Settings, out: Path) = throw MisconfiguredTest("no emulator")
}
