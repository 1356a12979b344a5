/*
 * Checks what Send puts out: an empty editor sends nothing and stays open, text over 256
 * characters goes out in pieces marked with a trailing "--" spread over time, and the editor
 * closes once all are sent. The host is shared and the editor is reopened with C each time.
 */
package com.norderix.chatformatter.client.gui;

import static com.norderix.chatformatter.GameSupport.clickText;
import static com.norderix.chatformatter.GameSupport.screen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norderix.chatformatter.GameSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class SendTest {

    static GameHost host;

    @BeforeAll
    static void startGame() throws Exception {
        host = GameSupport.start("{\"suppressOpeningGuide\": true}");
        host.run("join play.lotc.co");
    }

    /** Opens the editor, types {@code text}, clicks Send and returns the messages sent from then on. */
    static List<String> send(String text, long waitMs) {
        host.run("key C");
        host.run("type " + text);
        // Counted after typing, so only messages caused by this Send are returned.
        int before = host.sentMessages().size();
        clickText(host, "Send");
        host.run("wait " + waitMs);
        return new ArrayList<>(host.sentMessages().subList(before, host.sentMessages().size()));
    }

    @Test
    void longMessageGoesOutInDelayedMarkedChunksThenTheEditorCloses() {
        int before = host.sentMessages().size();
        host.run("key C");
        clickText(host, "Send");
        host.run("wait 100");
        assertEquals(before, host.sentMessages().size());
        assertInstanceOf(ChatFormatterScreen.class, screen(host));

        // One hundred 5-character words joined by spaces make 599 characters, more than two
        // 256-character messages can hold, so at least three pieces are needed.
        String message = IntStream.rangeClosed(1, 100).mapToObj(i -> String.format("w%04d", i))
                .collect(Collectors.joining(" "));
        host.run("type " + message);
        clickText(host, "Send");
        // The first piece goes out at once; the next is still held 250 ms later and the editor
        // stays open.
        assertEquals(before + 1, host.sentMessages().size());
        host.run("wait 250");
        assertEquals(before + 1, host.sentMessages().size());
        assertInstanceOf(ChatFormatterScreen.class, screen(host));

        host.run("wait 1500");
        List<String> sent = host.sentMessages().subList(before, host.sentMessages().size());
        assertEquals(3, sent.size());
        for (int i = 0; i < sent.size(); i++) {
            assertTrue(sent.get(i).length() <= 256);
            assertEquals(i < sent.size() - 1, sent.get(i).endsWith("--"), sent.get(i));
        }
        // Dropping each "--" and rejoining with spaces gives back the message, so splits fall on
        // spaces that are not sent.
        assertEquals(message, sent.stream().map(s -> s.replaceFirst("--$", "")).collect(Collectors.joining(" ")));
        assertNull(screen(host));
    }

    @Test
    void hardCutExactLimitAndWhitespaceRemainder() {
        // Without spaces the text is cut hard at 254 characters so that, with "--", the piece is
        // exactly 256.
        assertEquals(List.of("x".repeat(254) + "--", "x".repeat(46)), send("x".repeat(300), 800));
        assertNull(screen(host));

        assertEquals(List.of("y".repeat(256)), send("y".repeat(256), 100));

        // 270 characters in all, but the 20 trailing spaces do not cause a second message.
        List<String> sent = send("z".repeat(250) + " ".repeat(20), 800);
        assertEquals(1, sent.size(), sent.toString());
        assertTrue(sent.get(0).startsWith("z".repeat(250)), sent.get(0));
    }
}
