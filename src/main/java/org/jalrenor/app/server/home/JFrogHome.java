/*
 * Maps a home directory to a fixed layout of etc, etc/keys, data, logs and backup folders, and
 * creates them all when constructed so later callers can rely on them existing. The config, logger
 * and version file paths are only built here and never created.
 */
package org.jalrenor.app.server.home;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import javax.annotation.Nonnull;

import org.apache.commons.io.FileUtils;
import org.jalrenor.security.file.SecurityFolderHelper;

public class JFrogHome {
    protected final File homeDir;
    protected final File etcDir;
    private final String appName;
    protected final File dataDir;
    protected final File logsDir;
    protected final File backupDir;
    protected final File etcKeysDir;

    /**
     * A null home directory fails at once with NullPointerException, while a folder that cannot be
     * created surfaces as a RuntimeException.
     */
    public JFrogHome(@Nonnull File homeDir, String appName) {
        this.homeDir = Objects.requireNonNull(homeDir, "Home directory must not be null");
        etcDir = new File(homeDir, "etc");
        this.appName = appName;
        etcKeysDir = new File(etcDir, "keys");
        dataDir = new File(homeDir, "data");
        logsDir = new File(homeDir, "logs");
        backupDir = new File(homeDir, "backup");
        // This must run after every folder field is assigned, since it reads them all.
        ensureFoldersExist();
    }

    @Nonnull
    public File getHomeDir() {
        return homeDir;
    }

    @Nonnull
    public File getEtcDir() {
        return etcDir;
    }

    @Nonnull
    public File getEtcKeysDir() {
        return etcKeysDir;
    }

    @Nonnull
    public File getLogsDir() {
        return logsDir;
    }

    @Nonnull
    public File getDataDir() {
        return dataDir;
    }

    @Nonnull
    public File getBackupDir() {
        return backupDir;
    }

    @Nonnull
    public File getLoggerConfigFile() {
        return new File(etcDir, "logback.xml");
    }

    @Nonnull
    public File getConfigImportFile() {
        // For an appName of "app", this resolves to etc/app.import.yml; the latest and patch files
        // follow the same pattern.
        return new File(etcDir, appName + ".import.yml");
    }

    @Nonnull
    public File getConfigLatestFile() {
        return new File(etcDir, appName + ".latest.yml");
    }

    @Nonnull
    public File getConfigPatchFile() {
        return new File(etcDir, appName + ".patch.yml");
    }

    public void verifyFolderPermissions() throws IOException {
        // Only the keys folder gets its permissions set here.
        SecurityFolderHelper.setPermissionsOnSecurityFolder(etcKeysDir);
    }

    public File getVersionFile() {
        return new File(getDataDir(), appName + ".version.properties");
    }

    private void ensureFoldersExist() {
        try {
            // forceMkdir also creates missing parents and accepts an existing directory, so
            // construction can be repeated.
            FileUtils.forceMkdir(etcDir);
            FileUtils.forceMkdir(etcKeysDir);
            FileUtils.forceMkdir(dataDir);
            FileUtils.forceMkdir(logsDir);
            FileUtils.forceMkdir(backupDir);
        } catch (IOException e) {
            throw new RuntimeException("Failed to create home sub directories.", e);
        }
    }
}
