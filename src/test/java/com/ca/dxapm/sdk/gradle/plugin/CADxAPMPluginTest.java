/*
 * Exercises the plugin with ProjectBuilder in a per-test temporary directory: each test builds an
 * Android application project with the plugin applied and sets the cadxapmsdk extension. It then
 * checks the task wiring or runs a variant task's actions directly, reading results from
 * src/main/assets/conf, the log file, captured output or the root exception message.
 */
package com.ca.dxapm.sdk.gradle.plugin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.android.build.gradle.AppExtension;
import com.ca.dxapm.sdk.gradle.plugin.constants.Constants;
import com.ca.dxapm.sdk.gradle.plugin.extension.CADxAPMExtension;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.internal.project.ProjectInternal;
import org.gradle.testfixtures.ProjectBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CADxAPMPluginTest {
    @TempDir
    File dir;

    /**
     * Applies the Android application plugin first because this plugin throws when no AppExtension
     * is present; the Gradle user home sits inside the temp directory so each test gets its own.
     */
    private Project androidProject() {
        Project project = ProjectBuilder.builder().withProjectDir(dir)
                .withGradleUserHomeDir(new File(dir, "gradle-home")).build();
        project.getPluginManager().apply("com.android.application");
        project.getPluginManager().apply("com.ca.dxapm.sdk");
        AppExtension android = project.getExtensions().getByType(AppExtension.class);
        android.setCompileSdkVersion(34);
        android.setNamespace("com.example.app");
        return project;
    }

    private static CADxAPMExtension ext(Project project) {
        return project.getExtensions().getByType(CADxAPMExtension.class);
    }

    /**
     * Evaluates the project, then calls the task's actions in order outside the task graph, so no
     * dependencies run and an action's exception reaches the caller.
     */
    private static void run(Project project, String taskName) {
        ((ProjectInternal) project).evaluate();
        Task task = project.getTasks().getByName(taskName);
        task.getActions().forEach(action -> action.execute(task));
    }

    /**
     * Writes a plist containing its own name at a path under the temp directory, creating parent
     * folders, e.g. "plist/debug_camdo.plist" becomes dir/plist/debug_camdo.plist, and returns
     * that path.
     */
    private String plist(String name) throws Exception {
        Path file = dir.toPath().resolve(name);
        Files.createDirectories(file.getParent());
        return Files.writeString(file, "<plist>" + name + "</plist>").toString();
    }

    private String[] conf() {
        return new File(dir, "src/main/assets/conf").list();
    }

    @Test
    void applyAddsTheExtensionAndAVariantTaskBeforeEachAssetMerge() {
        Project project = androidProject();
        ((ProjectInternal) project).evaluate();
        assertTrue(project.getExtensions().getByName("cadxapmsdk") instanceof CADxAPMExtension);
        for (String variant : new String[] {"Debug", "Release"}) {
            // Each variant's asset merge must list that variant's cadxapmsdk task among its
            // dependencies.
            Task merge = project.getTasks().getByName("merge" + variant + "Assets");
            Task task = project.getTasks().getByName("cadxapmsdk" + variant);
            assertTrue(merge.getTaskDependencies().getDependencies(merge).contains(task));
        }
    }

    @Test
    void applyOnAProjectWithoutAndroidFails() {
        Project project = ProjectBuilder.builder().withProjectDir(dir).build();
        Exception e = assertThrows(Exception.class, () -> project.getPluginManager().apply("com.ca.dxapm.sdk"));
        // The failure may arrive wrapped, so the loop walks to the root cause, which carries the
        // plugin's own message.
        while (e.getCause() != null)
            e = (Exception) e.getCause();
        assertEquals(Constants.NOT_ANDROID_PROJECT, e.getMessage());
    }

    @Test
    void runCopiesTheVariantsPlistAloneIntoConf() throws Exception {
        Project project = androidProject();
        // Release has no variants entry and falls back to the global plist; the Debug entry,
        // despite its capital letter, serves variant debug, with its plist path resolved against
        // the project directory.
        ext(project).plist = plist("app_camdo.plist");
        plist("plist/debug_camdo.plist");
        ext(project).getVariants().create("Debug").setPlist("plist/debug_camdo.plist");
        Files.createDirectories(dir.toPath().resolve("src/main/assets/conf"));
        Files.writeString(dir.toPath().resolve("src/main/assets/conf/old.txt"), "old");

        run(project, "cadxapmsdkRelease");
        // Only the copied plist remains, so the stale old.txt is cleared.
        assertArrayEquals(new String[] {"app_camdo.plist"}, conf());
        run(project, "cadxapmsdkDebug");
        assertArrayEquals(new String[] {"debug_camdo.plist"}, conf());
        ext(project).getVariants().create("release").setEnabled(false);
        run(project, "cadxapmsdkRelease");
        // With release disabled, its task leaves conf as the debug run left it.
        assertArrayEquals(new String[] {"debug_camdo.plist"}, conf());
    }

    @Test
    void logsGoToTheLogFileAndCriticalMessagesToTheOutput() throws Exception {
        Project project = androidProject();
        ext(project).plist = plist("app_camdo.plist");
        ext(project).logInstrumentation = true;
        ext(project).getVariants().create("debug").setEnabled(false);
        PrintStream out = System.out;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Critical messages go to System.out, so it is swapped for a buffer and restored in
        // finally even if the task fails.
        System.setOut(new PrintStream(output, true));
        try {
            run(project, "cadxapmsdkDebug");
        } finally {
            System.setOut(out);
        }
        String log = Files.readString(dir.toPath().resolve("cadxapmsdk/logger.txt"));
        assertTrue(log.contains("Global plist " + ext(project).plist), log);
        assertTrue(output.toString().contains("disabled for variant debug"), output.toString());
    }

    @Test
    void failuresStopTheBuildWithTheirMessage() throws Exception {
        Map<String, String> cases = Map.of(
                "", Constants.MISSING_PLIST,
                "missing_camdo.plist", Constants.PLIST_DOESNOT_EXIST,
                plist("app.plist"), Constants.PLIST_INVALID_NAME,
                plist("copy/app_camdo.plist"), Constants.PLIST_COPY_ERROR + " '" + dir + "/copy/app_camdo.plist'");
        for (Map.Entry<String, String> c : cases.entrySet()) {
            Project project = androidProject();
            // The empty key means no global plist: debug is disabled, yet the task still fails on
            // the missing plist. Other keys keep debug enabled with no plist of its own, so the
            // global one is checked: a missing file, the refused name app.plist, or a copy blocked
            // by the non-empty folder named app_camdo.plist in conf.
            ext(project).plist = c.getKey().isEmpty() ? null : c.getKey();
            ext(project).getVariants().create("debug").setEnabled(!c.getKey().isEmpty());
            Files.createDirectories(dir.toPath().resolve("src/main/assets/conf/app_camdo.plist/full"));
            Exception e = assertThrows(Exception.class, () -> run(project, "cadxapmsdkDebug"));
            assertTrue(e.getMessage().contains(c.getValue()), e.getMessage());
        }
    }
}
