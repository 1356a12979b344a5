/*
 * Saves a theme preset under a name, copies it as a code starting with "LMM1:", imports that code
 * back and checks the copy lands under a new name, that a bad code adds nothing, and that a
 * cancelled import leaves no selection in the next one.
 */
package com.norderix.chatformatter.client.gui.picker;

import static com.norderix.chatformatter.GameSupport.clickText;
import static com.norderix.chatformatter.GameSupport.savedConfig;
import static com.norderix.chatformatter.GameSupport.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.norderix.chatformatter.GameSupport;
import net.minecraft.class_332;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class ColorPickerPresetsTest {

    /** Clicks the last painted run with this text (a dialog's button painted over the card's). */
    private static void clickLast(GameHost host, String text) {
        // reduce keeps the last match, which is the run painted latest and so on top.
        class_332.TextRun run = host.lastFrame().texts().stream().filter(r -> r.text().equals(text))
                .reduce((a, b) -> b).orElseThrow();
        // Clicks the middle of the run: half its width at 6 px per character, and 4 px down.
        host.run("click " + (run.x() + text.length() * 3) + " " + (run.y() + 4));
    }

    @Test
    void savedPresetCopiesAsCodeAndImportsUnderUniqueNameWhileBadCodeAddsNothing() throws Exception {
        GameHost host = GameSupport.start("{\"suppressOpeningGuide\": true}");
        host.run("join play.lotc.co");
        host.run("key C");
        clickText(host, "Theme");
        host.run("drag 530 110 690 240");

        clickText(host, "Preset name...");
        host.run("type Dusk");
        clickText(host, "Save");
        JsonObject presets = savedConfig().getAsJsonObject("themePresets");
        assertEquals(1, presets.size());
        JsonObject dusk = presets.getAsJsonObject("Dusk");
        assertTrue(dusk.has("accent"), dusk.toString());

        clickText(host, "Copy Code");
        assertTrue(host.client().field_1774.method_1460().startsWith("LMM1:"));

        clickText(host, "Import");
        assertTrue(texts(host).contains("Import Preset"));
        clickText(host, "Paste preset code...");
        host.run("key V ctrl");
        // The card has its own Import button, so the dialog's, painted later, is the one clicked.
        clickLast(host, "Import");
        presets = savedConfig().getAsJsonObject("themePresets");
        assertEquals(2, presets.size(), presets.toString());
        // The import reuses the name with " (2)" and leaves the original preset as it was.
        assertEquals(dusk, presets.getAsJsonObject("Dusk (2)"));
        assertEquals(dusk, presets.getAsJsonObject("Dusk"));

        clickText(host, "Import");
        clickText(host, "Paste preset code...");
        host.run("type LMM1:not-a-code");
        clickLast(host, "Import");
        assertTrue(texts(host).contains("That code could not be imported."), texts(host).toString());
        // A failed import shows an error and leaves the saved presets exactly as before.
        assertEquals(presets, savedConfig().getAsJsonObject("themePresets"));

        // A longer name selected in a cancelled import leaves no selection over the next import's name.
        clickLast(host, "Cancel");
        clickText(host, "Import");
        host.run("type xyz");
        host.run("key A ctrl");
        clickLast(host, "Cancel");
        clickText(host, "Import");
        host.run("type Q");
        // The name field opens holding "Dusk (2)", and Q lands after it.
        assertTrue(texts(host).contains("Dusk (2)Q"), texts(host).toString());
    }
}
