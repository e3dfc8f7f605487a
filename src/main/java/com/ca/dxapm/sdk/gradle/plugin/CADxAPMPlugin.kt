/*
 * Hooks into an Android application build: it adds the plugin's DSL extension and, for each
 * application variant, registers a task that the variant's asset merge depends on, so the task
 * runs first.
 */
package com.ca.dxapm.sdk.gradle.plugin

import com.android.build.gradle.AppExtension
import com.ca.dxapm.sdk.gradle.plugin.constants.Constants
import com.ca.dxapm.sdk.gradle.plugin.extension.CADxAPMExtension
import com.ca.dxapm.sdk.gradle.plugin.extension.CADxAPMExtensionTask
import org.gradle.api.GradleException
import org.gradle.api.Plugin
import org.gradle.api.Project

class CADxAPMPlugin : Plugin<Project> {
    companion object {
        var extension: CADxAPMExtension? = null
    }

    override fun apply(project: Project) {
        val android = project.extensions.findByType(AppExtension::class.java)
            ?: throw GradleException(Constants.NOT_ANDROID_PROJECT)
        project.extensions.create(CADxAPMExtension.extensionDSLName, CADxAPMExtension::class.java)
        // Task names join the DSL name and the variant name with its first letter uppercased, e.g.
        // cadxapmsdk and debug give cadxapmsdkDebug.
        android.applicationVariants.all { variant ->
            val task = project.tasks.register(
                CADxAPMExtension.extensionDSLName + variant.name.replaceFirstChar { it.uppercase() },
                CADxAPMExtensionTask::class.java, project, variant.name
            )
            variant.mergeAssetsProvider.configure { it.dependsOn(task) }
        }
    }
}
