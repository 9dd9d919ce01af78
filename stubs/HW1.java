// Stand-in for the course's calculator checker HW1.class, which is handed out separately: it only
// checks that the app starts, through TestCase's own helpers.
import com.gitlab.velnomex.hwchecker.Settings;
import com.gitlab.velnomex.hwchecker.TestCase;
import com.squareup.javapoet.CodeBlock;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

public class HW1 implements TestCase {
    @Override
    public void generate(Settings settings, Path out) throws IOException {
        TestCase.generateBase(settings, List.of(
                TestCase.before(settings),
                TestCase.after(CodeBlock.builder().addStatement(TestCase.kill(settings)).build()),
                TestCase.mkTest("appStarts", TestCase.waitForReady(settings.getPackageName()))
        ), List.of()).writeTo(out);
    }
}
