/*
 * Holds the plugin's fixed text: error and warning messages for Android project checks,
 * configuration, task creation, plist handling and log files, plus a table of integration stub
 * entries. The messages are compile-time constants, and several embed SDK_NAME through string
 * templates. The stub entries are plain strings gathered into stubsArray, each packing three
 * comma-separated fields.
 */
package com.ca.dxapm.sdk.gradle.plugin.constants

class Constants {
    companion object {

        const val SDK_NAME = "CA DX APM SDK"

        /**
         * A const val may use a template only when every value it references is itself const, so
         * SDK_NAME must stay const for these messages to compile.
         */
        const val NOT_ANDROID_PROJECT = "$SDK_NAME plugin may only be applied to Android app projects"

        const val SKD_CONFIGURATION_ERROR = "$SDK_NAME can not be configured."

        const val MISSING_RULE_FILE = "Missing rule file"
        const val SKD_TASK_CREATION_ERROR = "Error creating configuration task"
        const val MISSING_PLIST =
            "$SDK_NAME is enabled, but no plist is specified. Please specify the plist value in the 'cadxapmsdk' block in build.gradle file"
        const val PLIST_DOESNOT_EXIST = "Provided plist file does not exists"
        const val PLIST_INVALID_NAME =
            "Provided plist does not have a valid name. The file name should end with 'camdo.plist'"
        const val PLIST_COPY_ERROR = "Error copying plist file"
        const val ERROR_CREATING_LOG_FILE = "Error creating logfile"

        // Stub entries: stub class, target class, integration name
        val MAAStub = "com/ca/android/integrations/MAAStub,,"

        val IStub_XWalkGetBitmapCallbackInternal = "com/ca/android/integrations/crosswalk/IStub_XWalkGetBitmapCallbackInternal,org/xwalk/core/internal/XWalkGetBitmapCallbackInternal,crosswalk"

        /**
         * The backslash escapes the dollar sign, so the string holds a literal '$' naming the
         * nested class LoadStatusInternal instead of starting a template.
         */
        val IStub_XWalkUIClientInternal_LoadStatusInternal = "com/ca/android/integrations/crosswalk/IStub_XWalkUIClientInternal_LoadStatusInternal,org/xwalk/core/internal/XWalkUIClientInternal\$LoadStatusInternal,crosswalk"
        val IStub_XWalkWebResourceRequestInternal = "com/ca/android/integrations/crosswalk/IStub_XWalkWebResourceRequestInternal,org/xwalk/core/internal/XWalkWebResourceRequestInternal,crosswalk"
        val IStub_XWalkViewInternal = "com/ca/android/integrations/crosswalk/IStub_XWalkViewInternal,org/xwalk/core/internal/XWalkViewInternal,crosswalk"
        val IStub_XWalkResourceClientInternal = "com/ca/android/integrations/crosswalk/IStub_XWalkResourceClientInternal,org/xwalk/core/internal/XWalkResourceClientInternal,crosswalk"
        val IStub_XWalkWebResourceResponseInternal = "com/ca/android/integrations/crosswalk/IStub_XWalkWebResourceResponseInternal,org/xwalk/core/internal/XWalkWebResourceResponseInternal,crosswalk"
        val IStub_XWalkUIClientInternal = "com/ca/android/integrations/crosswalk/IStub_XWalkUIClientInternal,org/xwalk/core/internal/XWalkUIClientInternal,crosswalk"

        /**
         * The array keeps the declared order of the entries. The MAAStub entry ends in two commas,
         * so splitting it on commas yields an empty target class and an empty integration name.
         */
        val stubsArray = arrayOf(
            MAAStub,
            IStub_XWalkGetBitmapCallbackInternal,
            IStub_XWalkUIClientInternal_LoadStatusInternal,
            IStub_XWalkWebResourceRequestInternal,
            IStub_XWalkViewInternal,
            IStub_XWalkResourceClientInternal,
            IStub_XWalkWebResourceResponseInternal,
            IStub_XWalkUIClientInternal
        )
    }

}
