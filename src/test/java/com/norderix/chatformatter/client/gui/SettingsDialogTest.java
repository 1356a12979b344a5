/*
 * Opens the settings dialog from the editor and checks that each change is written to the saved
 * config at once, that an empty join identifier saves a default text, and that ESCAPE closes the
 * dialog but leaves the editor.
 */
package com.norderix.chatformatter.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norderix.chatformatter.GameSupport;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class SettingsDialogTest {

    @Test
    void settingsChangesAreSavedAndEscapeClosesOnlyTheDialog() throws Exception {
        GameHost host = GameSupport.start("{\"suppressOpeningGuide\": true, \"joinIdentifierMessage\": \"Welcome home\"}");
        host.run("join play.lotc.co");
        host.run("key C");
        host.run("click 718 112");
        assertTrue(GameSupport.texts(host).contains("Settings"));

        host.run("click 484 207"); // auto-join toggle, "Off"
        assertTrue(GameSupport.savedConfig().get("sendJoinMessage").getAsBoolean());

        // Clicking the current channel "roleplay" opens its list; picking "wooc" saves "#wooc" and
        // closes the list.
        GameSupport.clickText(host, "roleplay");
        GameSupport.clickText(host, "wooc"); // the item lying over the join identifier field
        assertEquals("#wooc", GameSupport.savedConfig().get("joinChannelCommand").getAsString());
        assertFalse(GameSupport.texts(host).contains("roleplay"));

        host.run("click 571 235"); // opening guide toggle, "Off"
        // The config started with this true, so one click turns it off.
        assertFalse(GameSupport.savedConfig().get("suppressOpeningGuide").getAsBoolean());

        int identifierY = GameSupport.run(host, "Welcome home").y() + 4;
        // Clicking past the end of the text puts the caret there; the value read after ctrl+C
        // shows the last character gone.
        host.run("click 600 " + identifierY); // past the end of the text
        host.run("key BACKSPACE shift");
        host.run("key C ctrl");
        assertEquals("Welcome hom", host.client().field_1774.method_1460());
        host.run("key A ctrl");
        host.run("key BACKSPACE");
        host.run("key ENTER");
        // Clearing the field and pressing ENTER saves this default instead of an empty identifier.
        assertEquals("--==== Latest News ====--", GameSupport.savedConfig().get("joinIdentifierMessage").getAsString());

        host.run("key ESCAPE");
        assertFalse(GameSupport.texts(host).contains("Settings"));
        assertInstanceOf(ChatFormatterScreen.class, GameSupport.screen(host));
    }
}
