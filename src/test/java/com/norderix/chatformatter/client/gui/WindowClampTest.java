package com.norderix.chatformatter.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.norderix.chatformatter.GameSupport;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class WindowClampTest {

    @Test
    void windowLargerThanScreenSlidesBetweenBothMargins() throws Exception {
        // 600x400 at scale 2 is 1200x800 on a 960x540 screen
        GameHost host = GameSupport.start("{\"suppressOpeningGuide\": true, \"windowX\": 100, \"windowY\": 50,"
                + " \"windowWidth\": 600, \"windowHeight\": 400, \"windowScale\": 2.0}");
        host.run("join play.lotc.co");
        // The window is larger than the screen, so on opening x 100 and y 50 exceed the upper
        // bound 8 and both move to 8.
        host.run("key C");
        // pulled back to the left/top margin (8,8): title at 8 + 32*2, 8 + 12*2
        assertEquals(72, GameSupport.run(host, "Message Mirror").x());
        assertEquals(32, GameSupport.run(host, "Message Mirror").y());

        // far left: the right edge stops at the right margin (952 - 1200 = -248)
        host.run("drag 400 40 -1000 40");
        JsonObject cfg = GameSupport.savedConfig();
        assertEquals(-248, cfg.get("windowX").getAsInt());
        // Height 800 exceeds 540, so y may range from -268 to 8; a level drag keeps it at 8.
        assertEquals(8, cfg.get("windowY").getAsInt());

        // far right and up: the left edge stops at 8, the bottom edge at the bottom margin (532 - 800 = -268)
        host.run("drag 400 40 2000 -1000");
        cfg = GameSupport.savedConfig();
        assertEquals(8, cfg.get("windowX").getAsInt());
        assertEquals(-268, cfg.get("windowY").getAsInt());
        // Clamping moves the window only; the scale stays at 2.
        assertEquals(2.0, cfg.get("windowScale").getAsDouble());
    }
}
