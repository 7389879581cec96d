package org.jalrenor.app.version;

import java.io.InputStream;
import java.util.Properties;

import javax.annotation.Nonnull;

import com.jalrenor.base.JFrogVersionInfo;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

@Getter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
public class ApplicationVersion implements JFrogVersionInfo {
    private static final Object lock = new Object();
    private final String name;
    private final String timestamp;
    private final String revision;
    /**
     * Cached once per JVM for whichever applicationName arrives first; later calls with another
     * name get the same instance.
     */
    private static ApplicationVersion CURRENT;

    /**
     * The version is this object's name.
     */
    @Override
    public String getVersion() {
        return name;
    }

    /**
     * Get the current application version according to the given app name, read from its version properties file
     * or, when the debug version system property is set, created as a devenv version.
     * @param applicationName The name of the application
     * @return The current application version
     */
    public static ApplicationVersion getCurrent(String applicationName) {
        if (CURRENT == null) {
            synchronized (lock) {
                if (CURRENT == null) {
                    // Load default version from file
                    String versionPropsFile = "META-INF/" + applicationName + ".version.properties";
                    String versionOverrideSystemProp = applicationName + ".debug.version";

                    Properties properties = new Properties();
                    // A missing resource gives a null stream, so load throws and this becomes
                    // IllegalStateException. The file is required even when the override is set.
                    try (InputStream inputStream = ApplicationVersion.class.getClassLoader().getResourceAsStream(versionPropsFile)) {
                        properties.load(inputStream);
                    } catch (Exception e) {
                        throw new IllegalStateException("Error occurred wile reading '" + applicationName + ".version.properties' file.", e);
                    }
                    // System property override
                    String overrideVersion = System.getProperty(versionOverrideSystemProp);
                    // Any non-blank override builds a devenv version with revision "devenv" and
                    // the current time. The override only replaces a blank version from the file.
                    if (StringUtils.isNotBlank(overrideVersion)) {
                        return CURRENT = createDevenvVersion(properties, overrideVersion, applicationName);
                    }
                    return CURRENT = read(properties, applicationName);
                }
            }
        }
        return CURRENT;
    }

    /**
     * Create a new ApplicationVersion instance for devenv.
     * The revision is set to devenv and the timestamp to the current time.
     *
     * @param properties the properties to read the version from
     * @param overrideVersion the version used when the properties have none
     * @param appName The name of the application
     * @return the version as devenv
     */
    private static ApplicationVersion createDevenvVersion(Properties properties, String overrideVersion, String appName) {
        final String versionProperty = properties.getProperty(versionKey(appName));
        final String version = StringUtils.isBlank(versionProperty) ? overrideVersion : versionProperty;
        // The timestamp is epoch milliseconds as a decimal string.
        return new ApplicationVersion(version, Long.toString(System.currentTimeMillis()), "devenv");
    }

    /**
     * Read an object from properties by app name
     *
     * @param properties properties to read from
     * @param appName The name of the application
     * @return ApplicationVersion from properties according to app name
     */
    public static ApplicationVersion read(@Nonnull Properties properties, String appName) {
        // Missing keys give null fields; nothing is validated here.
        String name = properties.getProperty(versionKey(appName));
        String timestamp = properties.getProperty(timestampKey(appName));
        String revision = properties.getProperty(revisionKey(appName));

        return new ApplicationVersion(name, timestamp, revision);
    }

    /**
     * Write current object to properties
     *
     * @param properties properties to write to
     * @param appName The name of the application
     */
    public void write(@Nonnull Properties properties, String appName) {
        // Properties rejects null values, so a version with any null field throws
        // NullPointerException here.
        properties.setProperty(versionKey(appName), name);
        properties.setProperty(timestampKey(appName), timestamp);
        properties.setProperty(revisionKey(appName), revision);
    }

    private void validate(ApplicationVersion applicationVersion) {
        if (StringUtils.isBlank(applicationVersion.getName()) ||
                StringUtils.isBlank(applicationVersion.getRevision()) ||
                StringUtils.isBlank(applicationVersion.getTimestamp())) {
            throw new IllegalArgumentException("Version number, revision and timestamp can not be blank.");
        }
    }

    private static String revisionKey(String appName) {
        return appName + ".revision";
    }

    private static String timestampKey(String appName) {
        return appName + ".timestamp";
    }

    private static String versionKey(String appName) {
        return appName + ".version";
    }
}
