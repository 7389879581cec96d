/*
 * Builds a JFrogHome in a temporary folder and checks three things. The constructor creates
 * etc/keys, data, logs and backup. The import, latest, patch and version files are prefixed with
 * the service name. verifyFolderPermissions restricts etc/keys to its owner.
 */
package org.jalrenor.app.server.home;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JFrogHomeTest {

    @Test
    void createsItsFoldersNamesItsFilesAndLocksTheKeysFolder(@TempDir Path dir) throws Exception {
        File homeDir = dir.resolve("home").toFile();
        JFrogHome home = new JFrogHome(homeDir, "app");
        for (String folder : List.of("etc/keys", "data", "logs", "backup")) {
            assertTrue(new File(homeDir, folder).isDirectory(), folder);
        }
        // The name "app" prefixes the three etc configuration files and the data version file;
        // logback.xml carries no prefix.
        assertEquals(List.of(new File(homeDir, "etc/app.import.yml"), new File(homeDir, "etc/app.latest.yml"),
                        new File(homeDir, "etc/app.patch.yml"), new File(homeDir, "etc/logback.xml"),
                        new File(homeDir, "data/app.version.properties")),
                List.of(home.getConfigImportFile(), home.getConfigLatestFile(), home.getConfigPatchFile(),
                        home.getLoggerConfigFile(), home.getVersionFile()));

        home.verifyFolderPermissions();
        // rwx------ gives the owner alone access; reading POSIX permissions needs a POSIX file
        // system.
        assertEquals(PosixFilePermissions.fromString("rwx------"), Files.getPosixFilePermissions(home.getEtcKeysDir().toPath()));
    }
}
