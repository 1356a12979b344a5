/*
 * Types lines into the editor and reads back the preview as painted text runs, checking the
 * prefix, quoting, casing, colour and bold each kind of line gets, and that scrolling shifts the
 * rows. One host is shared, and each test starts from a fresh editor.
 */
package com.norderix.chatformatter.client.gui;

import static com.norderix.chatformatter.GameSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norderix.chatformatter.GameSupport;
import java.util.List;
import java.util.stream.IntStream;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class PreviewTest {

    static GameHost host;

    @BeforeAll
    static void startGame() throws Exception {
        host = GameSupport.start("{\"suppressOpeningGuide\": true}");
        host.run("join play.lotc.co");
    }

    @BeforeEach
    void openFreshEditor() {
        host.run("key ESCAPE");
        host.run("key C");
    }

    /** Types the lines into the editor, one per Enter. */
    static void typeLines(String... lines) {
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) host.run("key ENTER");
            host.run("type " + lines[i]);
        }
    }

    /** The runs painted on preview row {@code i}, as "text@argb" (plus " bold"). */
    static List<String> row(int i) {
        // Rows start 24 px below the "Preview" label and are 11 px apart; runs are matched on that
        // exact y, and toHexString gives lowercase ARGB such as ff555555.
        int y = run(host, "Preview").y() + 24 + 11 * i;
        return host.lastFrame().texts().stream().filter(r -> r.y() == y)
                .map(r -> r.text() + "@" + Integer.toHexString(r.color()) + (r.bold() ? " bold" : ""))
                .toList();
    }

    @Test
    void dialogueEmoteDramaticAndFormattedLines() {
        // A plain line becomes dialogue: gray "Player: ", then the text capitalised in curly
        // quotes with a full stop; "*" gives an emote after "Player ", "**" a "[!] " line, and
        // markers keep bold and colour inside the quotes.
        typeLines("hello there", "*waves slowly", "**the ground shakes", "^loud^ and #FF0000red");

        assertEquals(List.of("Player: @ff555555", "“Hello there.”@ffffffff"), row(0));
        assertEquals(List.of("Player @ff555555", "waves slowly.@ff555555"), row(1));
        assertEquals(List.of("[!] @ff555555", "the ground shakes.@ff555555"), row(2));
        assertEquals(List.of("Player: @ff555555", "“@ffffffff", "loud@ffffffff bold", " and @ffffffff",
                "red.”@ffff0000"), row(3));
    }

    @Test
    void quotesMixedWithEmoteTextUnclosedAndEmpty() {
        // Quoted text in white keeps its following space; a line opening with a quote is dialogue
        // with the word capitalised, an unclosed quote is closed with ".”", and empty quotes stay
        // as “”, taking the full stop when nothing follows.
        typeLines("nods \"yes sir\" and leaves", "\"fine\" she says", "\"where are you",
                "she says \"\" then leaves", "she says \"\"");

        assertEquals(List.of("Player @ff555555", "nods @ff555555", "“yes sir” @ffffffff", "and leaves.@ff555555"), row(0));
        assertEquals(List.of("Player: @ff555555", "“Fine” @ffffffff", "she says.@ff555555"), row(1));
        assertEquals(List.of("Player: @ff555555", "“Where are you.”@ffffffff"), row(2));
        assertEquals(List.of("Player @ff555555", "she says @ff555555", "“” @ffffffff", "then leaves.@ff555555"), row(3));
        assertEquals(List.of("Player @ff555555", "she says @ff555555", "“.”@ffffffff"), row(4));
    }

    @Test
    void scrollingMovesThePreviewText() {
        typeLines(IntStream.rangeClosed(1, 12).mapToObj(i -> "*line " + i).toArray(String[]::new));
        host.run("scroll 400 350 -1");
        assertEquals(List.of("Player @ff555555", "line 2.@ff555555"), row(0));
    }
}
