/*
 * Stand-in for the maker's security library (not served by any registry): makes a folder that
 * holds keys readable by its owner alone.
 */
package org.jalrenor.security.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

public final class SecurityFolderHelper {

    private SecurityFolderHelper() {
    }

    public static void setPermissionsOnSecurityFolder(File folder) throws IOException {
        Files.setPosixFilePermissions(folder.toPath(), PosixFilePermissions.fromString("rwx------"));
    }
}
