/*
 * Stand-in for the maker's logging library (not served by any registry): which logback file and log
 * folder a context logs with.
 */
package org.jalrenor.common.logging.logback.servlet;

import java.io.File;

import lombok.Value;

@Value
public class LoggerConfigInfo {
    String contextId;
    File logDir;
    File logbackConfigFile;
}
