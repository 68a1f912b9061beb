/*
 * Tests the mod's empty-model conditions end to end, from a start with no config file and an empty
 * condition registry. Each test constructs TensuraHnnCompat on a fresh bus and posts RegisterEvent
 * so its conditions get registered. The helper holds looks a condition up by its derived id,
 * decodes it and tests it. The helper write replaces the config and sets its modification time,
 * which the tests move forward so that each new write is read again.
 */
package local.tensura_hnn_compat;

import static local.tensura_hnn_compat.EmptyModelConfig.CONFIG_PATH;
import static net.neoforged.neoforge.registries.NeoForgeRegistries.Keys.CONDITION_CODECS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

final class TensuraHnnCompatTest {
    /**
     * Shared across tests and only ever raised by 1000 ms per write, so each write gets a later
     * modification time than any earlier one; the one write that reuses it checks that an
     * unchanged time keeps the old reading.
     */
    private static long mtime = 1_000_000_000L;

    @BeforeEach
    void startMod() throws IOException {
        // Deleting the file and clearing the static registry keep one test's config and conditions
        // from leaking into the next.
        Files.deleteIfExists(CONFIG_PATH);
        CONDITION_CODECS.clear();
        IEventBus bus = BusBuilder.builder().build();
        new TensuraHnnCompat(bus);
        bus.post(new RegisterEvent());
    }

    private static boolean holds(String entityId) {
        // For example, trnightmare:ogre gives tensura_hnn_compat:empty_trnightmare_ogre. An id
        // that was never registered gets null from get and then a NullPointerException. A null
        // entry works here because the stub's unit codec ignores what it decodes.
        return CONDITION_CODECS.get("tensura_hnn_compat:empty_" + entityId.replace(':', '_')).decode(null).test(null);
    }

    private static void write(String config, long modified) throws IOException {
        Files.writeString(CONFIG_PATH, config);
        // Setting the time explicitly, rather than leaving it to the clock, lets a test decide
        // whether the config counts as changed.
        Files.setLastModifiedTime(CONFIG_PATH, FileTime.fromMillis(modified));
    }

    @Test
    void startRegistersOneConditionPerModelAndWritesDefaults() throws IOException {
        assertEquals(EmptyModelConfig.EMPTY_MODELS.size(), CONDITION_CODECS.size());
        assertNotNull(CONDITION_CODECS.get("tensura_hnn_compat:empty_trnightmare_ogre"));
        assertNotNull(CONDITION_CODECS.get("tensura_hnn_compat:empty_tensura_neb_rimuru_clone"));
        String defaults = Files.readString(CONFIG_PATH);
        assertTrue(defaults.contains("enable_all_empty_models = false\n"));
        EmptyModelConfig.EMPTY_MODELS.forEach(id -> assertTrue(defaults.contains("\"" + id + "\" = false\n"), id));

        Files.writeString(CONFIG_PATH, "# mine\n");
        // A second start finds the file already present and is expected to leave the user's
        // contents untouched.
        new TensuraHnnCompat(BusBuilder.builder().build());
        assertEquals("# mine\n", Files.readString(CONFIG_PATH));
    }

    @Test
    void conditionsFollowTheConfig() throws IOException {
        write("\"trnightmare:ogre\" = true\n", mtime += 1000);
        assertTrue(holds("trnightmare:ogre"));
        assertFalse(holds("tensura:shogo_taguchi"));

        write("enable_all_empty_models = true\n", mtime += 1000);
        EmptyModelConfig.EMPTY_MODELS.forEach(id -> assertTrue(holds(id), id));
    }

    @Test
    void configIsReadAgainOnlyWhenItsModificationTimeChanges() throws IOException {
        write("\"trnightmare:ogre\" = false\n", mtime += 1000);
        assertFalse(holds("trnightmare:ogre"));
        // This write keeps the previous modification time, so its new contents are expected to go
        // unread and the ogre stays disabled.
        write("\"trnightmare:ogre\" = true\n", mtime);
        assertFalse(holds("trnightmare:ogre"));
        write("\"trnightmare:ogre\" = true\n", mtime += 1000);
        assertTrue(holds("trnightmare:ogre"));
    }

    @Test
    void lineRules() throws IOException {
        // Covers a trailing comment, an upper-case TRUE, spaces around the equals sign, an
        // unquoted key and a non-boolean value; only the first three are expected to enable their
        // model.
        write("\"trnightmare:ogre\" = true # on\n\"trnightmare:giant\" = TRUE\n\"trnightmare:harpy\"   =   true\n"
            + "trnightmare:kijin = true\n\"trnightmare:seraph\" = yes\n", mtime += 1000);
        assertTrue(holds("trnightmare:ogre"));
        assertTrue(holds("trnightmare:giant"));
        assertTrue(holds("trnightmare:harpy"));
        assertFalse(holds("trnightmare:kijin"));
        assertFalse(holds("trnightmare:seraph"));
    }

    @Test
    void unreadableConfigDisablesEveryModel() throws IOException {
        write("enable_all_empty_models = true\n", mtime += 1000);
        assertTrue(holds("trnightmare:ogre"));
        Files.delete(CONFIG_PATH);
        // A directory at the config path cannot be read as a file, and the test expects that to
        // turn every model off even though the last good config enabled all of them.
        Files.createDirectory(CONFIG_PATH);
        assertFalse(holds("trnightmare:ogre"));
        Files.delete(CONFIG_PATH);
    }
}
