/*
 * Opens the colour picker from the editor's Theme button and checks that dragging in it changes
 * Theme.ACCENT at once, that Apply keeps and saves the colour, that Cancel and ESCAPE put back the
 * last applied one, and that a shift-drag scale is saved and moves the buttons with the card.
 */
package com.norderix.chatformatter.client.gui.picker;

import static com.norderix.chatformatter.GameSupport.clickText;
import static com.norderix.chatformatter.GameSupport.run;
import static com.norderix.chatformatter.GameSupport.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norderix.chatformatter.GameSupport;
import com.norderix.chatformatter.client.gui.theme.Theme;
import net.minecraft.class_332;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class ColorPickerOverlayTest {

    @Test
    void themeOpensPickerDragsRecolourLiveApplySavesCancelAndEscapeRestore() throws Exception {
        GameHost host = GameSupport.start("{\"suppressOpeningGuide\": true}");
        host.run("join play.lotc.co");
        host.run("key C");
        clickText(host, "Theme");

        class_332.TextRun title = run(host, "Custom Theme");
        assertEquals(520, title.x(), "card sits 16 px in from the right edge of the 960 px screen");
        assertEquals(50, title.y(), "card sits near the top");
        assertEquals(Theme.TEXT_PRIMARY, run(host, "Accent").color(), "the Accent tab is selected first");

        // SV square: x 520..700, y 100..250; hue bar: x 712..732, same rows.
        int before = Theme.ACCENT;
        // A drag across the square from near one corner to the opposite one must change the
        // accent; the hue bar drag must change it again.
        host.run("drag 530 110 690 240");
        int afterSv = Theme.ACCENT;
        assertNotEquals(before, afterSv);
        host.run("drag 722 110 722 200");
        assertNotEquals(afterSv, Theme.ACCENT);

        clickText(host, "Apply");
        int applied = Theme.ACCENT;
        assertFalse(texts(host).contains("Custom Theme"));
        // Only the RGB part is saved, so the alpha byte is masked off before comparing.
        assertEquals(applied & 0xFFFFFF,
                GameSupport.savedConfig().getAsJsonObject("customColors").get("accent").getAsInt());

        clickText(host, "Theme");
        host.run("drag 530 240 690 110");
        // The change shows immediately, before any button is pressed.
        assertNotEquals(applied, Theme.ACCENT);
        clickText(host, "Cancel");
        assertEquals(applied, Theme.ACCENT);
        assertFalse(texts(host).contains("Custom Theme"));

        clickText(host, "Theme");
        host.run("drag 722 240 722 120");
        assertNotEquals(applied, Theme.ACCENT);
        host.run("key ESCAPE");
        // ESCAPE, like Cancel, restores the applied accent; the saved value is checked again
        // below.
        assertEquals(applied, Theme.ACCENT);
        assertFalse(texts(host).contains("Custom Theme"));
        assertTrue(texts(host).contains("Message Mirror"), "Escape closes only the picker");
        assertEquals(applied & 0xFFFFFF,
                GameSupport.savedConfig().getAsJsonObject("customColors").get("accent").getAsInt());

        // Shift-dragging the grip past the screen edge scales the card up; on release the card is
        // pushed back on screen, and its buttons move with it.
        clickText(host, "Theme");
        // Offset of Apply from the title before scaling; after the shift-drag it is expected to
        // grow by the saved scale, within 2 px.
        int applyOffset = run(host, "Apply").x() - run(host, "Custom Theme").x();
        host.run("drag 940 396 958 430 shift");
        float scale = GameSupport.savedConfig().get("colorPickerScale").getAsFloat();
        assertTrue(scale > 1.05f, "scale " + scale);
        assertEquals(applyOffset * scale, run(host, "Apply").x() - run(host, "Custom Theme").x(), 2.0);
    }
}
