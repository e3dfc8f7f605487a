/*
 * Holds the settings read from the build script's cadxapmsdk block. These are global flags, class
 * filters, a global plist path and a container of per-variant entries.
 */
package com.ca.dxapm.sdk.gradle.plugin.extension;

import javax.inject.Inject;

import org.gradle.api.NamedDomainObjectContainer;
import org.gradle.api.model.ObjectFactory;

public class CADxAPMExtension {
    public static final String extensionDSLName = "cadxapmsdk";
    public boolean logVisits = false;
    public boolean disableHttp = false;
    public boolean disableUI = false;
    public boolean logInstrumentation = false;
    public String[] applyFor = null;
    public String[] ignoreClasses = new String[] {};
    public String plist;
    public final NamedDomainObjectContainer<VariantConfig> variants;

    @Inject
    public CADxAPMExtension(ObjectFactory objectFactory) {
        // The container is built by Gradle's object factory, so entries declared by name in the
        // build script become VariantConfig objects, which the task matches to its variant
        // ignoring case.
        variants = objectFactory.domainObjectContainer(VariantConfig.class);
    }

    public NamedDomainObjectContainer<VariantConfig> getVariants() {
        return variants;
    }
}
