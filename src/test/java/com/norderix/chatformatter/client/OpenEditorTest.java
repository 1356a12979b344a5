/*
 * Runs ordered tests on one host started with no config file. The open key only opens the editor
 * while in a world, and a press made outside a world is not kept for later. The mod menu factory
 * opens the editor even outside a world. Nothing is written to disk until the game stops, and
 * stopping then saves a config containing the defaults.
 */
package com.norderix.chatformatter.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norderix.chatformatter.GameSupport;
import com.norderix.chatformatter.client.gui.ChatFormatterScreen;
import java.nio.file.Files;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import standin.GameHost;

/**
 * The order matters: each test continues from the screen and world state the previous test left.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OpenEditorTest {

    private static GameHost host;

    @BeforeAll
    static void startGame() throws Exception {
        host = GameSupport.start(null);
    }

    @Test
    @Order(1)
    void openKeyOpensEditorOnlyInAWorld() {
        // Pressed before any world is joined, so no editor opens.
        host.run("key C");
        assertNull(GameSupport.screen(host));
        host.run("join play.lotc.co");
        assertNull(GameSupport.screen(host), "a press made outside a world must not open the editor later");

        host.run("key C");
        assertInstanceOf(ChatFormatterScreen.class, GameSupport.screen(host));
    }

    @Test
    @Order(2)
    void modMenuFactoryOpensEditor() {
        // Escape closes the editor before leaving, so the null check below shows that leaving
        // opened nothing.
        host.run("key ESCAPE");
        host.run("leave");
        assertNull(GameSupport.screen(host));

        host.run("modmenu");
        assertInstanceOf(ChatFormatterScreen.class, GameSupport.screen(host));
    }

    @Test
    @Order(3)
    void stoppingTheGameSavesTheConfig() throws Exception {
        // Opening the editor twice has not yet written a config file.
        assertFalse(Files.exists(GameSupport.configFile()));
        host.stop();
        assertTrue(Files.exists(GameSupport.configFile()));
        // The saved file holds the default channel command.
        assertEquals("#rp", GameSupport.savedConfig().get("joinChannelCommand").getAsString());
    }
}
