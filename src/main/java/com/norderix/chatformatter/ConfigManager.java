/*
 * Keeps one shared client config object and stores it as pretty-printed JSON in the loader's
 * config directory. getConfig loads it lazily on the first call and falls back to defaults when
 * the file is missing, empty or unparsable. An unparsable file is first moved aside under a
 * timestamped name. saveConfig writes to a temp file and then moves it over the real file, so an
 * interrupted write leaves the previous file in place. Both public methods lock on the class, so a
 * load and a save never interleave.
 */
package com.norderix.chatformatter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norderix.chatformatter.client.gui.ChatFormatterConfig;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
public final class ConfigManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("chatformatter.json");
    /**
     * Null until the first getConfig call; load always leaves it non-null after that.
     */
    private static ChatFormatterConfig CONFIG;

    private ConfigManager() {}

    public static synchronized ChatFormatterConfig getConfig() {
        if (CONFIG == null) {
            load();
        }
        return CONFIG;
    }

    public static synchronized void saveConfig() {
        // Nothing has been loaded yet, so nothing is written and the file on disk keeps its
        // contents.
        if (CONFIG == null) {
            return;
        }

        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            // The temp file sits in the same directory as the target, so the atomic move below
            // stays within one file system.
            Path tmp = Files.createTempFile(CONFIG_PATH.getParent(), "chatformatter", ".json.tmp");
            try (Writer writer = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
                GSON.toJson(CONFIG, writer);
            }
            Files.move(tmp, CONFIG_PATH, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            // A failed save is only logged; the in-memory config is unchanged and callers are not
            // told.
            System.err.println("[ChatFormatter] Failed to save config: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private static void load() {
        if (Files.exists(CONFIG_PATH)) {
            try (Reader reader = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
                // Gson returns null for an empty file, and the null check below then fills in
                // defaults.
                CONFIG = GSON.fromJson(reader, ChatFormatterConfig.class);
            } catch (Exception e) {
                backupCorruptedFile();
                CONFIG = new ChatFormatterConfig();
            }
        }
        if (CONFIG == null) {
            CONFIG = new ChatFormatterConfig();
        }
    }

    private static void backupCorruptedFile() {
        try {
            // The millisecond timestamp gives each backup its own name, so an earlier backup is
            // not replaced.
            Path backup = CONFIG_PATH.resolveSibling("chatformatter_corrupted_" + System.currentTimeMillis() + ".json");
            Files.move(CONFIG_PATH, backup, StandardCopyOption.REPLACE_EXISTING);
            System.err.println("[ChatFormatter] Backed up corrupt config to " + backup.toAbsolutePath());
        } catch (IOException ignored) {
        }
    }
}
