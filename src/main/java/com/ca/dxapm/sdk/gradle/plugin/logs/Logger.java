package com.ca.dxapm.sdk.gradle.plugin.logs;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class Logger {
    /** The log file; debug lines are written only when it is set and the file exists. */
    public static String debugFilePath;

    public static void debug(String message) {
        if (debugFilePath == null || !new File(debugFilePath).exists())
            return;
        try {
            Files.writeString(new File(debugFilePath).toPath(), message + System.lineSeparator(), StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void printCritical(String message) {
        System.out.println(message);
        debug(message);
    }
}
