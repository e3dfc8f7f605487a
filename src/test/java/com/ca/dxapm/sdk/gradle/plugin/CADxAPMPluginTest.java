package com.ca.dxapm.sdk.gradle.plugin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.android.build.gradle.AppExtension;
import com.ca.dxapm.sdk.gradle.plugin.constants.Constants;
import com.ca.dxapm.sdk.gradle.plugin.extension.CADxAPMExtension;

import java.io.File;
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

    private static void run(Project project, String taskName) {
        ((ProjectInternal) project).evaluate();
        Task task = project.getTasks().getByName(taskName);
        task.getActions().forEach(action -> action.execute(task));
    }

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
            Task merge = project.getTasks().getByName("merge" + variant + "Assets");
            Task task = project.getTasks().getByName("cadxapmsdk" + variant);
            assertTrue(merge.getTaskDependencies().getDependencies(merge).contains(task));
        }
    }

    @Test
    void applyOnAProjectWithoutAndroidFails() {
        Project project = ProjectBuilder.builder().withProjectDir(dir).build();
        Exception e = assertThrows(Exception.class, () -> project.getPluginManager().apply("com.ca.dxapm.sdk"));
        while (e.getCause() != null)
            e = (Exception) e.getCause();
        assertTrue(e.getMessage().equals(Constants.NOT_ANDROID_PROJECT));
    }
}
