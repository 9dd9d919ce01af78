/*
 * Generates, with JavaPoet, the Java source of an Android UI Automator JUnit 4 test class named
 * UIATest in the package taken from the settings. Implementations of generate produce the output,
 * and the static helpers supply its parts. generateBase assembles the class around the shared
 * device field and the launcher lookup helper. mkTest wraps a code block as a test method, before
 * and after build setup and teardown, and kill and waitForReady return code for stopping the app
 * or waiting for its window. Every generated method uses the device field, which only the
 * Before-annotated init assigns.
 */
package com.gitlab.velnomex.hwchecker;

import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.TypeSpec;

import java.io.IOException;
import java.nio.file.Path;

import static javax.lang.model.element.Modifier.PRIVATE;
import static javax.lang.model.element.Modifier.PUBLIC;
import static javax.lang.model.element.Modifier.STATIC;

public interface TestCase {
    void generate(Settings settings, Path out) throws IOException, MisconfiguredTest;

    /**
     * These types are referenced by name only, so the generator needs no Android or JUnit classes
     * at run time; JavaPoet turns each $T use into an import in the emitted file.
     */
    ClassName
            before    = ClassName.get("org.junit", "Before"),
            after     = ClassName.get("org.junit", "After"),
            test      = ClassName.get("org.junit", "Test"),
            runWith   = ClassName.get("org.junit.runner", "RunWith"),
            junit4r   = ClassName.get("androidx.test.ext.junit.runners", "AndroidJUnit4"),
            uiDevice  = ClassName.get("androidx.test.uiautomator", "UiDevice"),
            until     = ClassName.get("androidx.test.uiautomator", "Until"),
            by        = ClassName.get("androidx.test.uiautomator", "By"),
            uiObject2 = ClassName.get("androidx.test.uiautomator", "UiObject2"),
            intent    = ClassName.get("android.content", "Intent"),
            ctx       = ClassName.get("android.content", "Context"),
            pm        = ClassName.get("android.content.pm", "PackageManager"),
            resolveInfo = ClassName.get("android.content.pm", "ResolveInfo"),
            log       = ClassName.get("android.util", "Log");

    /**
     * Templates that pass this spec to $N emit its name, device, so they stay in step with the
     * field.
     */
    FieldSpec DEVICE_F = FieldSpec.builder(uiDevice, "device", PRIVATE).build();

    /**
     * The generated method returns the package of the activity that answers the HOME intent, which
     * is the launcher. Its literal Intent and PackageManager references compile only because the
     * $T uses import those types, and getApplicationContext comes from the static import in
     * generateBase.
     */
    MethodSpec LAUNCHER_PKG_M = MethodSpec.methodBuilder("getLauncherPackage")
            .addModifiers(PRIVATE, STATIC)
            .returns(String.class)
            .addCode(CodeBlock.builder()
                .addStatement("final $1T intent = new $1T($1T.ACTION_MAIN)", intent)
                .addStatement("intent.addCategory(Intent.CATEGORY_HOME)")
                .addStatement("$T pm = getApplicationContext().getPackageManager()", pm)
                .addStatement("$T ri = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)", resolveInfo)
                .addStatement("return ri.activityInfo.packageName")
            .build())
        .build();

    static JavaFile generateBase(Settings settings, Iterable<MethodSpec> mtds, Iterable<FieldSpec> flds) {
        // The wildcard Hamcrest static imports let test code blocks call assertThat and matchers
        // unqualified.
        return JavaFile.builder(settings.getPackageName(),
                TypeSpec.classBuilder("UIATest")
                    .addAnnotation(AnnotationSpec.builder(runWith)
                            .addMember("value", "$T.class", junit4r)
                            .build())
                    .addModifiers(PUBLIC)
                    .addField(DEVICE_F)
                    .addFields(flds)
                    .addMethods(mtds)
                    .addMethod(LAUNCHER_PKG_M)
                .build())
                .addStaticImport(ClassName.get("androidx.test.core.app", "ApplicationProvider"), "getApplicationContext")
                .addStaticImport(ClassName.get("org.hamcrest", "CoreMatchers"), "*")
                .addStaticImport(ClassName.get("org.hamcrest", "MatcherAssert"), "*")
                .build();
    }

    /**
     * Declaring throws Exception lets test bodies call checked methods, such as Runtime.exec from
     * kill, without try blocks.
     */
    static MethodSpec mkTest(String name, CodeBlock code) {
        return MethodSpec.methodBuilder(name)
                .addAnnotation(test)
                .addModifiers(PUBLIC)
                .addException(Exception.class)
                .returns(void.class)
                .addCode(code)
                .build();
    }

    static MethodSpec before(Settings settings) {
        return before(settings, CodeBlock.of(""));
    }

    /**
     * The device is fetched first because every later statement uses it. Pressing home and waiting
     * up to 5000 ms for the launcher's root window makes the launch start from a known screen.
     * FLAG_ACTIVITY_CLEAR_TASK discards any existing task so the app starts fresh, and afterLaunch
     * runs only after the app's window is waited for. init declares no exceptions, so afterLaunch
     * cannot throw checked ones.
     */
    static MethodSpec before(Settings settings, CodeBlock afterLaunch) {
        return MethodSpec.methodBuilder("init")
                .addModifiers(PUBLIC)
                .returns(void.class)
                .addAnnotation(before)
                .addCode(CodeBlock.builder()
                    .addStatement("$N = $T.getInstance(androidx.test.platform.app.InstrumentationRegistry.getInstrumentation())", DEVICE_F, uiDevice)
                    .addStatement("$N.pressHome()", DEVICE_F)
                    .addStatement("$T lPkg = $N()", String.class, LAUNCHER_PKG_M)
                    .addStatement("$N.wait($T.hasObject($T.pkg(lPkg).depth(0)), 5000)", DEVICE_F, until, by)
                    .addStatement("$T ctx = getApplicationContext()", ctx)
                    .addStatement("$T intent = ctx.getPackageManager().getLaunchIntentForPackage($S)", TestCase.intent, settings.getPackageName())
                    .addStatement("intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)")
                    .addStatement("ctx.startActivity(intent)")
                    .add(waitForReady(settings.getPackageName()))
                .build())
                .addCode(afterLaunch)
                .build();
    }

    /**
     * unfreezeRotation runs before the caller's shutdown code, and the added throws clause lets
     * that code throw checked exceptions.
     */
    static MethodSpec after(CodeBlock shutdown) {
        return MethodSpec.methodBuilder("after")
                .addModifiers(PUBLIC)
                .returns(void.class)
                .addAnnotation(after)
                .addException(Exception.class)
                .addCode("$N.unfreezeRotation();\n", DEVICE_F)
                .addCode(shutdown)
                .build();
    }

    static CodeBlock kill(Settings settings) {
        // The block has no trailing semicolon, so callers must end it themselves, for example with
        // addStatement.
        return CodeBlock.of("$T.getRuntime().exec(new String[] {\"am\", \"force-stop\", $S})", Runtime.class, settings.getPackageName());
    }

    static CodeBlock waitForReady(String pkgName) {
        // Unlike kill, this block ends in a semicolon so it can be added as a whole statement. The
        // result of wait is discarded, so reaching the 5000 ms timeout does not by itself fail the
        // test.
        return CodeBlock.of("$N.wait($T.hasObject($T.pkg($S).depth(0)), 5000);", DEVICE_F, until, by, pkgName);
    }
}
