/*
 * Keeps a TOML-style file under config with one on/off switch per entity id in EMPTY_MODELS, plus
 * a global switch. ensureCreated writes the defaults once if the file is missing. isEnabled calls
 * it, then reloadIfChanged, then answers from the cache. Parsing goes line by line with two
 * regular expressions, not a TOML parser, so section headers and any line matching neither pattern
 * are ignored. The parsed values live in volatile static fields shared by all callers and are
 * replaced only when the file's modification time changes.
 */
package local.tensura_hnn_compat;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EmptyModelConfig {
    /**
     * The path is relative, so it resolves against the process's working directory.
     */
    public static final Path CONFIG_PATH = Path.of("config", "tensura-hnn-compat-empty-models.toml");

    /**
     * Entity ids written to the default file, each set to false; TensuraHnnCompat also registers
     * one condition type per id from this list.
     */
    public static final List<String> EMPTY_MODELS = List.of(
        "elitetensura:gravebound_colossus",
        "mysticism:clay_golem",
        "mysticism:okami",
        "nightmareutils:otherworlder",
        "tensura:shogo_taguchi",
        "tensura_neb:carrion",
        "tensura_neb:rimuru_clone",
        "tensura_neb:veldora",
        "tensuramoreskills:avalon_novari",
        "tensuramoreskills:beretta",
        "tensuramoreskills:feldway",
        "tensuramoreskills:michael_manas",
        "trnightmare:ancient_giant",
        "trnightmare:angel_knight",
        "trnightmare:arch_angel",
        "trnightmare:arch_fallen",
        "trnightmare:arch_phantom",
        "trnightmare:death_oni",
        "trnightmare:divine_bird",
        "trnightmare:divine_fighter",
        "trnightmare:divine_giant",
        "trnightmare:divine_oni",
        "trnightmare:enlightened_ogre",
        "trnightmare:giant",
        "trnightmare:greater_angel",
        "trnightmare:greater_fallen",
        "trnightmare:greater_phantom",
        "trnightmare:harpy",
        "trnightmare:harpy_queen",
        "trnightmare:kijin",
        "trnightmare:lesser_angel",
        "trnightmare:lesser_fallen",
        "trnightmare:lesser_phantom",
        "trnightmare:mystic_oni",
        "trnightmare:ogre",
        "trnightmare:sentient_boss_arios",
        "trnightmare:sentient_boss_blanc",
        "trnightmare:sentient_boss_bleu",
        "trnightmare:sentient_boss_frey",
        "trnightmare:sentient_boss_glenda",
        "trnightmare:sentient_boss_jaune",
        "trnightmare:sentient_boss_kokuyou",
        "trnightmare:sentient_boss_lucius",
        "trnightmare:sentient_boss_mariabell_rosso",
        "trnightmare:sentient_boss_noir",
        "trnightmare:sentient_boss_raymond",
        "trnightmare:sentient_boss_veldanava",
        "trnightmare:sentient_boss_vert",
        "trnightmare:sentient_boss_violet",
        "trnightmare:sentient_boss_yuuki_desire",
        "trnightmare:seraph",
        "trnightmare:spirit_bird",
        "trnightmare:spirit_oni",
        "trnightmare:wicked_oni"
    );

    /**
     * Matches a line such as "trnightmare:ogre" = TRUE # note, where group 1 is the id and group 2
     * the value; case-insensitivity admits TRUE or False, which Boolean.parseBoolean also accepts.
     */
    private static final Pattern QUOTED_BOOLEAN = Pattern.compile(
        "^\\s*\"([^\"]+)\"\\s*=\\s*(true|false)\\s*(?:#.*)?$",
        Pattern.CASE_INSENSITIVE
    );

    /**
     * Tried before QUOTED_BOOLEAN; its key is unquoted, so it never matches an entity entry.
     */
    private static final Pattern GLOBAL_BOOLEAN = Pattern.compile(
        "^\\s*enable_all_empty_models\\s*=\\s*(true|false)\\s*(?:#.*)?$",
        Pattern.CASE_INSENSITIVE
    );

    /**
     * Long.MIN_VALUE means nothing is loaded; if the file is absent the computed mtime equals it,
     * so the empty, all-false defaults stay.
     */
    private static volatile long cachedMtime = Long.MIN_VALUE;
    private static volatile boolean cachedGlobal;
    /**
     * Replaced as a whole immutable map, so readers never see a half-filled one.
     */
    private static volatile Map<String, Boolean> cachedValues = Collections.emptyMap();

    private EmptyModelConfig() {
    }

    public static void ensureCreated() {
        // An existing file is never overwritten, so user edits survive restarts.
        if (Files.exists(CONFIG_PATH)) {
            return;
        }

        try {
            Path parent = CONFIG_PATH.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            // CREATE_NEW fails if the file appeared after the exists check; that lands in the
            // catch and is only logged.
            Files.writeString(CONFIG_PATH, renderDefaults(), StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW);
        } catch (IOException exception) {
            System.err.println("[TenSura HNN Compatibility] Could not create " + CONFIG_PATH + ": " + exception.getMessage());
        }
    }

    public static boolean isEnabled(String entityId) {
        // Running this first means a deleted file comes back with every entry false.
        ensureCreated();
        reloadIfChanged();
        // A global true wins over the entries, so an entry set to false cannot opt out while
        // enable_all_empty_models is true.
        return cachedGlobal || cachedValues.getOrDefault(entityId, false);
    }

    // Re-parses the config only when its modification time differs from the cached one.
    private static synchronized void reloadIfChanged() {
        try {
            long mtime = Files.exists(CONFIG_PATH)
                ? Files.getLastModifiedTime(CONFIG_PATH).toMillis()
                : Long.MIN_VALUE;
            // An edit that leaves the modification time unchanged is not picked up.
            if (mtime == cachedMtime) {
                return;
            }

            boolean global = false;
            Map<String, Boolean> values = new HashMap<>();
            for (String line : Files.readAllLines(CONFIG_PATH, StandardCharsets.UTF_8)) {
                Matcher globalMatcher = GLOBAL_BOOLEAN.matcher(line);
                if (globalMatcher.matches()) {
                    global = Boolean.parseBoolean(globalMatcher.group(1));
                    continue;
                }

                Matcher matcher = QUOTED_BOOLEAN.matcher(line);
                if (matcher.matches()) {
                    // A repeated id keeps the value from its last line.
                    values.put(matcher.group(1), Boolean.parseBoolean(matcher.group(2)));
                }
            }

            cachedGlobal = global;
            cachedValues = Map.copyOf(values);
            cachedMtime = mtime;
        } catch (IOException exception) {
            // On a read error everything counts as disabled, and the reset sentinel makes the next
            // call try to parse again if the file exists.
            cachedGlobal = false;
            cachedValues = Collections.emptyMap();
            cachedMtime = Long.MIN_VALUE;
            System.err.println("[TenSura HNN Compatibility] Could not read " + CONFIG_PATH + ": " + exception.getMessage());
        }
    }

    /**
     * Builds the default text: header comments, a [settings] section with the global switch off,
     * then one quoted "id" = false line per EMPTY_MODELS entry in list order, all in the shapes
     * the two patterns parse.
     */
    private static String renderDefaults() {
        StringBuilder builder = new StringBuilder();
        builder.append("# TenSura HNN Compatibility - empty model configuration\n");
        builder.append("# Lootless HNN models are disabled by default.\n");
        builder.append("# Set a model to true to load it. Add Fabricator loot with a datapack override.\n");
        builder.append("# Use /reload after editing, or restart the game/server.\n\n");
        builder.append("[settings]\n");
        builder.append("enable_all_empty_models = false\n\n");
        builder.append("[empty_models]\n");
        for (String entityId : EMPTY_MODELS) {
            builder.append('"').append(entityId).append("\" = false\n");
        }
        return builder.toString();
    }
}
