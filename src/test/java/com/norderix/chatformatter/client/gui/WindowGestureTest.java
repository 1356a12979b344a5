/*
 * Drags the editor's title bar and resize grip, shift-drags the grip to scale, and double-clicks
 * it to reset, reading each result from the saved config.
 */
package com.norderix.chatformatter.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.norderix.chatformatter.GameSupport;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class WindowGestureTest {

    @Test
    void moveResizeScaleAndResetAreSavedToConfig() throws Exception {
        GameHost host = GameSupport.start("{\"suppressOpeningGuide\": true}");
        host.run("join play.lotc.co");
        host.run("key C");

        // A move of 50 px left and 20 px up saves 180,75, so the window started at 230,95.
        host.run("drag 400 112 350 92");
        JsonObject cfg = GameSupport.savedConfig();
        assertEquals(180, cfg.get("windowX").getAsInt());
        assertEquals(75, cfg.get("windowY").getAsInt());

        // grip now at 664..680 x 409..425
        host.run("drag 675 420 775 470");
        cfg = GameSupport.savedConfig();
        assertEquals(595, cfg.get("windowWidth").getAsInt());
        assertEquals(395, cfg.get("windowHeight").getAsInt());

        // shift-drag the grip to 80% of its distance from the window origin (180,75)
        host.run("drag 770 465 652 387 shift");
        cfg = GameSupport.savedConfig();
        assertEquals(0.8, cfg.get("windowScale").getAsDouble(), 0.01);
        assertEquals(595, cfg.get("windowWidth").getAsInt());

        // The double-click resets size to 500x350 and scale to 1 but keeps the position, with the
        // title 32 px in from windowX.
        host.run("click 652 387 double");
        cfg = GameSupport.savedConfig();
        assertEquals(500, cfg.get("windowWidth").getAsInt());
        assertEquals(350, cfg.get("windowHeight").getAsInt());
        assertEquals(1.0, cfg.get("windowScale").getAsDouble());
        assertEquals(180 + 32, GameSupport.run(host, "Message Mirror").x());
    }
}
