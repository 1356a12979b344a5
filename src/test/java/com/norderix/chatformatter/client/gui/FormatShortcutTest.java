package com.norderix.chatformatter.client.gui;

import static com.norderix.chatformatter.GameSupport.run;

import com.norderix.chatformatter.GameSupport;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class FormatShortcutTest {

    static GameHost host;

    @BeforeAll
    static void startGame() throws Exception {
        host = GameSupport.start("{\"suppressOpeningGuide\": true}");
        host.run("join play.lotc.co");
    }

    /**
     * ESCAPE closes whatever the previous test left open, so C starts an empty editor on the same
     * host.
     */
    @BeforeEach
    void openFreshEditor() {
        host.run("key ESCAPE");
        host.run("key C");
    }

    @Test
    void ctrlKIAndUWrapTheSelectionAndASecondPressUnwraps() {
        host.run("type make this loud");
        // ctrl+LEFT goes to the start of "loud" and LEFT steps back over the space, so
        // shift+ctrl+LEFT then selects "this".
        host.run("key LEFT ctrl");
        host.run("key LEFT");
        host.run("key LEFT shift ctrl");

        host.run("key K ctrl");
        run(host, "make ^this^ loud");
        host.run("key K ctrl");
        run(host, "make this loud");
        host.run("key I ctrl");
        run(host, "make /this/ loud");
        host.run("key U ctrl");
        // The selection still covers the word inside the markers, so the underline nests within
        // the italics.
        run(host, "make /_this_/ loud");
        host.run("key U ctrl");
        host.run("key I ctrl");
        run(host, "make this loud");
    }

    @Test
    void tokensInsideTheSelectionAreStrippedAndNoSelectionOrNoRoomChangesNothing() {
        host.run("type say ^hi^ now");
        var line = run(host, "say ^hi^ now");
        // Drags over columns 4 to 8 at 6 px per character, selecting "^hi^"; with markers inside
        // the selection ctrl+K strips them instead of wrapping.
        host.run("drag " + (line.x() + 4 * 6) + " " + (line.y() + 4) + " " + (line.x() + 8 * 6) + " " + (line.y() + 4));
        host.run("key K ctrl");
        run(host, "say hi now");

        host.run("key END");
        host.run("key U ctrl");
        run(host, "say hi now");

        host.run("key A ctrl");
        // At the 750 cap there is no room for two more markers, so the one-character selection
        // stays unwrapped.
        host.run("type " + "a".repeat(750));
        host.run("key LEFT shift");
        host.run("key K ctrl");
        run(host, "750/750");
    }
}
