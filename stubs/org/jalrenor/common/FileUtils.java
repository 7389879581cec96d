/*
 * Stand-in for the maker's common library (not served by any registry): writes a file and keeps its
 * earlier contents as numbered copies beside it (name.1 is the newest).
 */
package org.jalrenor.common;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class FileUtils {

    private FileUtils() {
    }

    public static void writeContentToRollingFile(String content, File file, int maxFilesToRetain) throws IOException {
        org.apache.commons.io.FileUtils.deleteQuietly(copyOf(file, maxFilesToRetain));
        for (int index = maxFilesToRetain - 1; index >= 1; index--) {
            File copy = copyOf(file, index);
            if (copy.exists()) {
                org.apache.commons.io.FileUtils.moveFile(copy, copyOf(file, index + 1));
            }
        }
        if (maxFilesToRetain > 0 && file.exists()) {
            org.apache.commons.io.FileUtils.moveFile(file, copyOf(file, 1));
        }
        org.apache.commons.io.FileUtils.writeStringToFile(file, content, StandardCharsets.UTF_8);
    }

    private static File copyOf(File file, int index) {
        return new File(file.getParentFile(), file.getName() + "." + index);
    }
}
