/*
 * Starts the game with a config file that is not valid JSON. The test checks that the file is
 * moved to a chatformatter_corrupted_<digits>.json backup in the same folder with its text
 * unchanged, and that no config file is left. Stopping the game then writes a fresh config of
 * defaults and leaves the backup alone.
 */
package com.norderix.chatformatter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonObject;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class CorruptConfigTest {

    @Test
    void corruptConfigIsMovedAsideAndDefaultsAreUsed() throws Exception {
        String corrupt = "this is not json {";
        GameHost host = GameSupport.start(corrupt);

        List<Path> backups;
        try (Stream<Path> files = Files.list(GameSupport.configFile().getParent())) {
            // The name pattern requires digits between the prefix and .json.
            backups = files.filter(p -> p.getFileName().toString().matches("chatformatter_corrupted_\\d+\\.json")).toList();
        }
        assertEquals(1, backups.size());
        assertEquals(corrupt, Files.readString(backups.get(0)));
        assertFalse(Files.exists(GameSupport.configFile()));

        // Defaults are written only when the game stops. The checks below read that file.
        host.stop();
        JsonObject saved = GameSupport.savedConfig();
        assertEquals("#rp", saved.get("joinChannelCommand").getAsString());
        assertEquals(500, saved.get("windowWidth").getAsInt());
        assertEquals("midnight", saved.get("themePaletteId").getAsString());
        // Writing the new config leaves the backup's contents unchanged.
        assertEquals(corrupt, Files.readString(backups.get(0)));
    }
}
