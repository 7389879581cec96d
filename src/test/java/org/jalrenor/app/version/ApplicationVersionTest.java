/*
 * Tests ApplicationVersion.getCurrent, its debug version override and its failure for an
 * application with no version file, and a write and read of a version through Properties.
 */
package org.jalrenor.app.version;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ApplicationVersionTest {

    /**
     * Sets the private static CURRENT to null through reflection and drops the debug property
     * before and after every test, so no test sees a version or override left by another.
     */
    @BeforeEach
    @AfterEach
    void forgetTheCurrentVersion() throws Exception {
        var current = ApplicationVersion.class.getDeclaredField("CURRENT");
        current.setAccessible(true);
        current.set(null, null);
        System.clearProperty("example.debug.version");
    }

    @Test
    void currentIsReadFromTheVersionFile() {
        assertEquals(new ApplicationVersion("1.0.0", "1765929600000", "r1"), ApplicationVersion.getCurrent("example"));
    }

    @Test
    void debugOverrideMakesADevenvVersion() {
        // Although the override is 9.9.9, getVersion still gives the file's 1.0.0, and only the
        // revision turns to devenv.
        System.setProperty("example.debug.version", "9.9.9");
        ApplicationVersion version = ApplicationVersion.getCurrent("example");
        assertEquals("1.0.0", version.getVersion());
        assertEquals("devenv", version.getRevision());
    }

    @Test
    void missingVersionFileFails() {
        assertThrows(IllegalStateException.class, () -> ApplicationVersion.getCurrent("missing"));
    }

    @Test
    void writeAndReadUseTheApplicationsKeys() {
        Properties properties = new Properties();
        ApplicationVersion version = new ApplicationVersion("2.0.0", "1", "abc");
        version.write(properties, "app");
        assertEquals("2.0.0", properties.getProperty("app.version"));
        assertEquals(version, ApplicationVersion.read(properties, "app"));
    }
}
