/*
 * Parses formatted input and paints it at 0,0 in white on a 400x20 context, turning each painted
 * run into a string so tests compare colour and the bold, italic and underline flags.
 */
package com.norderix.chatformatter.client.gui.format;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;
import net.minecraft.class_332;
import org.junit.jupiter.api.Test;

class FormatParserTest {

    /** The parsed text as painted in white, one "text|RRGGBB|biu" entry per run (flags 0/1). */
    private static List<String> painted(String input) {
        class_332 ctx = new class_332(400, 20);
        ctx.method_51439(null, FormatParser.parse(input), 0, 0, 0xFFFFFFFF, false);
        return ctx.texts().stream().map(r -> String.format("%s|%06X|%d%d%d", r.text(), r.color() & 0xFFFFFF,
                r.bold() ? 1 : 0, r.italic() ? 1 : 0, r.underline() ? 1 : 0)).collect(Collectors.toList());
    }

    @Test
    void gradientPutsEndColoursOnFirstAndLastCharacterAndSkipsToggles() {
        // Over three characters the middle one gets 800080, halfway between FF0000 and 0000FF.
        assertEquals(List.of("a|FF0000|000", "b|800080|000", "c|0000FF|000"), painted("#FF0000>>#0000FFabc"));
        // a toggle inside the gradient takes no colour step; the text after it keeps the end colour
        assertEquals(List.of("a|FF0000|000", "b#zz|0000FF|100"), painted("#FF0000>>#0000FFa^b#zz"));
    }

    @Test
    void stylesToggleOnAndOffAndColourTagsApply() {
        // ^, / and _ each flip bold, italic and underline, so runs split wherever one changes;
        // #FF0000 colours the text after it.
        assertEquals(List.of("bo|FFFFFF|100", "th|FFFFFF|110", " |FFFFFF|010", "u|FFFFFF|011",
                " p|FFFFFF|000", "red|FF0000|000"), painted("^bo/th^ _u/_ p#FF0000red"));
    }

    @Test
    void hashWithoutSixHexDigitsStaysLiteral() {
        // Five hex digits, or non-hex letters after #, leave the # as plain text.
        assertEquals(List.of("#12345 x #GG0000 |FFFFFF|000", "y|00FF00|000"), painted("#12345 x #GG0000 #00FF00y"));
        assertEquals(List.of("end #ABC|FFFFFF|000"), painted("end #ABC"));
    }
}
