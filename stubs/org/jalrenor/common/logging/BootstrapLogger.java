/*
 * Stand-in for the maker's logging library (not served by any registry): writes the start of an
 * application to <appName>-bootstrap.log in the logs folder.
 */
package org.jalrenor.common.logging;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Instant;

public final class BootstrapLogger {

    private BootstrapLogger() {
    }

    public static void init(String appName, File logsDir) {
        File logFile = new File(logsDir, appName + "-bootstrap.log");
        String line = Instant.now() + " [BOOTSTRAP] " + appName + " is starting" + System.lineSeparator();
        try {
            Files.createDirectories(logsDir.toPath());
            Files.write(logFile.toPath(), line.getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write bootstrap log " + logFile, e);
        }
    }
}
