/*
 * Starts the game with a config in an old shape and checks the file written back at startup.
 * customAccentHex is removed and its value becomes customColors.accent. The border key is removed
 * from customColors and from every preset. A preset's border becomes its accent unless the preset
 * already has an accent. The test then checks that startup opened no screen and that the migrated
 * accent is the live theme accent.
 */
package com.norderix.chatformatter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.JsonObject;
import com.norderix.chatformatter.client.gui.theme.Theme;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class ConfigMigrationTest {

    @Test
    void legacyColoursAreMigratedSavedAndAppliedAtStartup() throws Exception {
        GameHost host = GameSupport.start("""
                {"suppressOpeningGuide": true, "customAccentHex": 16724838,
                 "customColors": {"border": 255, "surface": 1118481},
                 "themePresets": {"Old": {"border": 65280, "text": 16777215},
                                  "Both": {"border": 65280, "accent": 11141120}}}
                """);

        JsonObject saved = GameSupport.savedConfig();
        assertFalse(saved.has("customAccentHex"));
        JsonObject colors = saved.getAsJsonObject("customColors");
        // The old customAccentHex value becomes the accent, and other colours such as surface are
        // kept.
        assertEquals(16724838, colors.get("accent").getAsInt());
        assertEquals(1118481, colors.get("surface").getAsInt());
        assertFalse(colors.has("border"));
        JsonObject presets = saved.getAsJsonObject("themePresets");
        JsonObject old = presets.getAsJsonObject("Old");
        // This preset had only a border, so the border value 65280 moves to accent.
        assertEquals(65280, old.get("accent").getAsInt());
        assertEquals(16777215, old.get("text").getAsInt());
        assertFalse(old.has("border"));
        JsonObject both = presets.getAsJsonObject("Both");
        assertEquals(11141120, both.get("accent").getAsInt(), "a preset's own accent wins over its border");
        assertFalse(both.has("border"));

        // Startup alone opens no screen.
        assertNull(GameSupport.screen(host));
        // 16724838 is 0xFF3366, and the theme holds it with full alpha, so the migrated colour was
        // applied at startup.
        assertEquals(0xFFFF3366, Theme.ACCENT);
    }
}
