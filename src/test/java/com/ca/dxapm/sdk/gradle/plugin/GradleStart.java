package com.ca.dxapm.sdk.gradle.plugin;

import java.io.File;

import org.gradle.api.Task;
import org.gradle.api.internal.project.ProjectInternal;
import org.gradle.testfixtures.ProjectBuilder;

/**
 * Stand-in for Gradle's own launcher, which no distribution here provides: loads the project in
 * the directory given first with ProjectBuilder, evaluates its build.gradle and runs the actions of
 * the tasks named after it, in order.
 */
public class GradleStart {
    public static void main(String[] args) {
        int status = 0;
        try {
            File dir = new File(args[0]).getAbsoluteFile();
            ProjectInternal project = (ProjectInternal) ProjectBuilder.builder().withProjectDir(dir)
                    .withGradleUserHomeDir(new File(dir, "build/gradle-home")).build();
            project.evaluate();
            for (int i = 1; i < args.length; i++) {
                Task task = project.getTasks().getByName(args[i]);
                System.out.println("> Task :" + task.getName());
                task.getActions().forEach(action -> action.execute(task));
            }
        } catch (Throwable e) {
            while (e.getCause() != null)
                e = e.getCause();
            System.out.println("BUILD FAILED: " + e.getMessage());
            status = 1;
        }
        System.exit(status);
    }
}
