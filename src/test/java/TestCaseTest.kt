/*
 * Generates Checker's UI test for package org.homework.calc into a temporary directory. It checks
 * that the source lands under that package's path, launches and force-stops that package, and
 * declares addsTwoNumbers as a test that waits on the device.
 */
import com.gitlab.velnomex.hwchecker.Settings
import org.junit.Assert.assertTrue
import org.junit.Test
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.readText

class TestCaseTest {
    @Test
    fun helpersWriteUiaTestInTheAppPackage() {
        val out = Files.createTempDirectory("gen")
        Checker().generate(Settings(Path.of("gradlew"), "org.homework.calc"), out)
        val src = out.resolve("org/homework/calc/UIATest.java").readText()
        assertTrue(src.contains("getLaunchIntentForPackage(\"org.homework.calc\");"))
        assertTrue(src.contains("exec(new String[] {\"am\", \"force-stop\", \"org.homework.calc\"});"))
        assertTrue(src.contains("@Test\n  public void addsTwoNumbers() throws Exception {\n    device.wait("))
    }
}
