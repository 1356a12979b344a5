/*
 * Opens AutoChannelConfigScreen over a throwaway parent with "#ooc" saved, then clicks painted
 * labels through clickText. Each click writes the config at once. The auto-join button flips
 * between OFF and ON. The channel button shows the command without its "#" and moves to the next
 * channel, wrapping from the last one (ooc) to the first one (looc). Done goes back to the parent.
 */
package com.norderix.chatformatter.client.gui;

import static com.norderix.chatformatter.GameSupport.clickText;
import static com.norderix.chatformatter.GameSupport.savedConfig;
import static com.norderix.chatformatter.GameSupport.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.norderix.chatformatter.GameSupport;
import java.util.List;
import net.minecraft.class_2561;
import net.minecraft.class_437;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class AutoChannelConfigScreenTest {

    @Test
    void buttonsToggleAutoJoinAndCycleSavedChannelThenDoneReturnsToParent() throws Exception {
        GameHost host = GameSupport.start("{\"suppressOpeningGuide\": true, \"joinChannelCommand\": \"#ooc\"}");
        // An anonymous subclass gives a distinct parent to compare against after Done.
        class_437 parent = new class_437(class_2561.method_43470("Parent")) {};
        host.client().method_1507(new AutoChannelConfigScreen(parent));
        // Lets a frame be painted so that the text runs can be read.
        host.run("wait 0");
        // The labels show OFF even though "ON"/"OFF" is saved nowhere, which matches
        // sendJoinMessage being absent from this config.
        assertEquals(List.of("Auto Join Message: ", "OFF", "Channel: ", "ooc", "Done"), texts(host),
                "the channel button starts at the saved command, the last one");

        clickText(host, "OFF");
        assertEquals(true, savedConfig().get("sendJoinMessage").getAsBoolean());
        clickText(host, "ON");
        assertEquals(false, savedConfig().get("sendJoinMessage").getAsBoolean());

        // Clicking the channel label saves the next channel's command with its "#".
        clickText(host, "ooc");
        assertEquals("#looc", savedConfig().get("joinChannelCommand").getAsString(), "wraps to the first");
        clickText(host, "looc");
        assertEquals("#sooc", savedConfig().get("joinChannelCommand").getAsString());
        // The repaint shows the new channel, and the toggle is back to OFF after the two clicks.
        assertEquals(List.of("Auto Join Message: ", "OFF", "Channel: ", "sooc", "Done"), texts(host));

        clickText(host, "Done");
        // Done restores the exact parent instance.
        assertSame(parent, GameSupport.screen(host));
    }
}
