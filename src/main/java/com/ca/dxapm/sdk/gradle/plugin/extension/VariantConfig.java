package com.ca.dxapm.sdk.gradle.plugin.extension;

import javax.inject.Inject;

import org.gradle.api.Named;

/**
 * One entry of the 'variants' block: a build variant's own plist, or enabled = false to skip it.
 */
public class VariantConfig implements Named {
    private final String name;
    private String plist;
    private boolean enabled = true;

    @Inject
    public VariantConfig(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getPlist() {
        return plist;
    }

    public void setPlist(String plist) {
        this.plist = plist;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
