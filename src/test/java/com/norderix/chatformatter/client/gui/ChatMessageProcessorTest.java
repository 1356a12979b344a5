/*
 * Checks the chat text helpers. processMessage puts text outside quotes in the selected emote
 * colour as § codes, capitalises the first word and fixes contractions. Quoted text is turned into
 * white dialogue with curly quotes, a capital letter and a full stop, and an unclosed quote keeps
 * its text. The test also checks hex validation, which needs "#" and six hex digits in any case,
 * and checks that stripFormatting removes gradients, § codes and full hex colours.
 */
package com.norderix.chatformatter.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norderix.chatformatter.GameSupport;
import org.junit.jupiter.api.Test;

class ChatMessageProcessorTest {

    @Test
    void formatsQuotesEmotesAndContractionsValidatesHexAndStripsCodes() throws Exception {
        // Sets the emote colour that the expected § sequence below is built from.
        GameSupport.start("{\"selectedEmoteColor\": \"#AA00FF\"}");
        String out = ChatMessageProcessor.processMessage("i dont know \"hello there\" he waves");
        String emote = "§x§A§A§0§0§F§F";
        assertTrue(out.startsWith(emote + "I don't know§r §f“Hello there.”§r " + emote + "he waves§r"), out);
        out = ChatMessageProcessor.processMessage("he waves \"hello there");
        assertTrue(out.startsWith(emote + "he waves§r §f“Hello there.”§r"), "an unclosed quote keeps its text: " + out);

        assertTrue(ChatMessageProcessor.isValidHexColor("#a1B2c3"));
        assertFalse(ChatMessageProcessor.isValidHexColor("#12345"));
        assertFalse(ChatMessageProcessor.isValidHexColor("1234567"));
        assertFalse(ChatMessageProcessor.isValidHexColor("#12345G"));
        // null is rejected.
        assertFalse(ChatMessageProcessor.isValidHexColor(null));

        // The gradient prefix, the §l code and the six-digit colour are removed, while the short
        // "#12" is kept as text.
        assertEquals("Hi there x #12", ChatMessageProcessor.stripFormatting("#FF0000>>#00FF00Hi §lthere #123456x #12"));
    }
}
