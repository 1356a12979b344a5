/*
 * Drives the chat editor through host commands and checks word-wise caret moves, shift selection,
 * copy, delete and paste, then the text Send puts out and the cap on typed length.
 */
package com.norderix.chatformatter.client.gui;

import static com.norderix.chatformatter.GameSupport.clickText;
import static com.norderix.chatformatter.GameSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.norderix.chatformatter.GameSupport;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class EditorEditingTest {

    @Test
    void typingWordMovesSelectionClipboardAndLengthCap() throws Exception {
        GameHost host = GameSupport.start("{\"suppressOpeningGuide\": true}");
        host.run("join play.lotc.co");
        host.run("key C");

        // The extra "d" is selected, deselected by shift+RIGHT and deleted, leaving "hello world";
        // shift+LEFT then reselects the final "d" for the copy.
        host.run("type hello worldd");
        host.run("key LEFT shift");
        host.run("key RIGHT shift");
        host.run("key BACKSPACE");
        host.run("key LEFT shift");
        host.run("key C ctrl");
        assertEquals("d", host.client().field_1774.method_1460());
        host.run("key END");
        host.run("key ENTER");
        host.run("type xbig cat");
        host.run("key LEFT ctrl");
        host.run("key LEFT ctrl");
        host.run("key DELETE");
        // Two ctrl+LEFT presses reach the start of "xbig", DELETE drops the "x", and this selects
        // "big " with its trailing space.
        host.run("key RIGHT shift ctrl");
        host.run("key C ctrl");
        assertEquals("big ", host.client().field_1774.method_1460());
        // The later assertions hold only if HOME reaches the start of the first line, where
        // ctrl+RIGHT then passes "hello ".
        host.run("key HOME");
        host.run("key RIGHT ctrl");
        host.run("key V ctrl");

        assertEquals(run(host, "hello big world").y() + 9, run(host, "big cat").y());
        clickText(host, "Send");
        assertEquals("hello big world big cat", host.sentMessages().get(host.sentMessages().size() - 1));
        assertNull(GameSupport.screen(host));

        host.run("key C");
        // 760 typed characters stop at the 750 shown in the counter.
        host.run("type " + "a".repeat(760));
        run(host, "750/750");
    }
}
