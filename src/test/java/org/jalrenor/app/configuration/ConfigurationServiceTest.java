/*
 * Tests the configuration service base with in-memory storage, a temporary home and a publisher
 * that appends to a list. Startup order is checked: an import file wins, is consumed, and is
 * written to storage and the latest file; later starts reuse what is stored, and empty storage
 * falls back to defaults. Updates are checked for saving, rolling the latest file, publishing a
 * SyncChange and notifying only listeners of the changed key. Reloading, rejection of foreign
 * classes, and ExampleConfigService holding events until the context is ready are also covered.
 */
package org.jalrenor.app.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jalrenor.app.configuration.InternalConfigurationService.ConfigurationDiffResult;
import org.jalrenor.app.configuration.InternalConfigurationService.ConfigurationListener;
import org.jalrenor.app.configuration.bean.Configuration;
import org.jalrenor.app.server.home.JFrogHome;
import org.jalrenor.app.server.service.communication.sync.SyncChange;
import org.jalrenor.app.server.service.communication.sync.SyncChangeType;
import org.jalrenor.common.YamlUtils;
import org.jalrenor.common.config.diff.DiffFunctions;
import org.jalrenor.example.ExampleConfig;
import org.jalrenor.example.ExampleConfigService;
import org.jalrenor.example.InMemoryConfigStorage;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationServiceTest {
    /**
     * The list is shared by every service built within one test, so event counts span several
     * services.
     */
    private final List<Object> events = new ArrayList<>();
    private final InMemoryConfigStorage storage = new InMemoryConfigStorage();
    private JFrogHome home;

    @BeforeEach
    void createHome(@TempDir Path dir) {
        home = new JFrogHome(dir.toFile(), "example");
    }

    @Test
    void loadsTheImportFileThenStorageThenDefaults() throws IOException {
        // The imported interval of 3 is read as soon as the service is constructed. The import
        // file is then deleted, the latest file is written and exactly one event is published.
        writeImportFile(3);
        assertEquals(3, newService(storage).getConfiguration().getJob().getIntervalSeconds());
        assertFalse(home.getConfigImportFile().exists());
        assertTrue(home.getConfigLatestFile().exists());
        assertEquals(1, events.size());

        ExampleConfig stored = storage.findConfig().orElseThrow();
        assertEquals(3, stored.getJob().getIntervalSeconds());
        // A second service over the same storage returns the stored object itself and publishes
        // nothing, because no import file remains.
        assertSame(stored, newService(storage).getConfiguration());
        // Fresh empty storage with no import file gives the default of 60.
        assertEquals(60, newService(new InMemoryConfigStorage()).getConfiguration().getJob().getIntervalSeconds());
        assertEquals(1, events.size());
    }

    @Test
    void updateSavesRollsPublishesAndNotifiesTheListenersOfItsKey() throws IOException {
        InternalConfigurationServiceBase<ExampleConfig, ExampleConfig, ExampleConfig> service = newService(storage);
        List<ConfigurationDiffResult<ExampleConfig>> jobChanges = new ArrayList<>();
        List<ConfigurationDiffResult<ExampleConfig>> otherChanges = new ArrayList<>();
        // registerAndExecute calls the listener at once with a null old configuration and no
        // diffs, so jobChanges already holds one entry.
        ConfigurationListener<ExampleConfig> jobListener = service.registerAndExecute(() -> "job", jobChanges::add);
        service.register(() -> "maxConfigFilesToRetain", otherChanges::add);
        assertNull(jobChanges.get(0).getOldConfiguration());
        assertTrue(jobChanges.get(0).getDiffs().isEmpty());

        // withInterval edits a clone, so the live configuration stays at 60 until
        // updateConfiguration runs.
        ExampleConfig changed = withInterval(service, 7);
        assertEquals(60, service.getConfiguration().getJob().getIntervalSeconds());
        service.updateConfiguration(changed);

        assertEquals(2, jobChanges.size());
        // Only job.intervalSeconds changed, so the listener on maxConfigFilesToRetain receives
        // nothing.
        assertEquals("job.intervalSeconds", jobChanges.get(1).getDiffs().iterator().next().getFieldName());
        assertSame(changed, jobChanges.get(1).getNewConfiguration());
        assertTrue(otherChanges.isEmpty());
        assertSame(changed, storage.findConfig().orElseThrow());
        assertEquals(SyncChangeType.configurationChange, ((SyncChange) events.get(0)).getChangeType());

        // Unregistering works with a new key lambda that returns the same name, so after it the
        // 8-second update adds no entry.
        service.unregister(() -> "job", jobListener);
        service.updateConfiguration(withInterval(service, 8));
        assertEquals(2, jobChanges.size());
        // The second update moves the previous latest file to a ".1" suffix.
        assertTrue(new File(home.getConfigLatestFile() + ".1").exists());
    }

    @Test
    void reloadFromDbTakesTheStoredConfigurationWhenThereIsOne() throws IOException {
        InternalConfigurationServiceBase<ExampleConfig, ExampleConfig, ExampleConfig> service = newService(storage);
        // With nothing stored, the reload reports false and changes nothing.
        assertFalse(service.reloadFromDb());
        List<ConfigurationDiffResult<ExampleConfig>> jobChanges = new ArrayList<>();
        service.register(() -> "job", jobChanges::add);

        ExampleConfig stored = withInterval(service, 9);
        storage.saveConfig(stored);
        // The stored object becomes current and the job listener gets one diff, but no event is
        // published for a change that came from storage.
        assertTrue(service.reloadFromDb());
        assertSame(stored, service.getConfiguration());
        assertEquals(1, jobChanges.size());
        assertTrue(events.isEmpty());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void refusesAConfigurationOfAnotherClass() throws IOException {
        InternalConfigurationService service = newService(storage);
        ExampleConfig current = (ExampleConfig) service.getConfiguration();
        // A mocked Configuration of another class is rejected with IllegalArgumentException and
        // the current configuration stays in place.
        assertThrows(IllegalArgumentException.class, () -> service.updateConfiguration(mock(Configuration.class)));
        assertSame(current, service.getConfiguration());
    }

    @Test
    void applicationServiceHoldsItsEventsUntilTheContextIsReady() throws IOException {
        writeImportFile(4);
        ExampleConfigService service = new ExampleConfigService(storage, home, events::add);
        // Unlike the base built in newService, this service loads nothing until
        // initializeConfiguration is called.
        assertNull(service.getConfiguration());
        service.initializeConfiguration();
        service.updateConfiguration(withInterval(service, 5));
        // Both the import's event and the update's event are held back.
        assertTrue(events.isEmpty());

        // onContextReady releases the two held events in timestamp order; after that, each update
        // publishes at once.
        service.onContextReady(null);
        assertEquals(2, events.size());
        assertTrue(((SyncChange) events.get(0)).getChangeTimestamp() <= ((SyncChange) events.get(1)).getChangeTimestamp());
        service.updateConfiguration(withInterval(service, 6));
        assertEquals(3, events.size());
    }

    private InternalConfigurationServiceBase<ExampleConfig, ExampleConfig, ExampleConfig> newService(
            InMemoryConfigStorage configStorage) throws IOException {
        // The anonymous subclass only supplies defaults. Construction already loads the
        // configuration, which the first test relies on without calling any initialize method.
        return new InternalConfigurationServiceBase<>(configStorage, home, events::add, new YamlUtils(),
                new DiffFunctions(), ExampleConfig.class) {
            @Override
            protected ExampleConfig newDefaultInstance() {
                return new ExampleConfig();
            }
        };
    }

    private static ExampleConfig withInterval(InternalConfigurationService<ExampleConfig, ExampleConfig> service, int seconds) {
        ExampleConfig config = service.cloneMutableConfiguration();
        config.getJob().setIntervalSeconds(seconds);
        return config;
    }

    private void writeImportFile(int intervalSeconds) throws IOException {
        // The YAML key is kebab-case and still binds to intervalSeconds.
        Files.writeString(home.getConfigImportFile().toPath(), "job:\n  interval-seconds: " + intervalSeconds + "\n");
    }
}
