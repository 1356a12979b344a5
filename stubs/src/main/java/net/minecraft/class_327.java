// Stand-in for Minecraft's TextRenderer (intermediary class_327): a fixed-cell font, 6 px per visible character,
// 9 px line height; measures and word-wraps text ("§" codes take no width).
package net.minecraft;

import java.util.List;

public class class_327 {
    /** Pixels each visible character advances. */
    static final int ADVANCE = 6;

    /** fontHeight. */
    public final int field_2000 = 9;

    /** getWidth(String): visible characters times 6, § codes excluded. */
    public int method_1727(String text) {
        if (text == null) {
            return 0;
        }
        return class_5481.visibleLength(text) * ADVANCE;
    }

    /** getWidth(StringVisitable): width of the flattened visible text. */
    public int method_27525(class_5348 text) {
        return class_5481.flatten(text).size() * ADVANCE;
    }

    /** wrapLines(StringVisitable, int width): word-wrapped lines keeping each character's style. */
    public List<class_5481> method_1728(class_5348 text, int width) {
        return class_5481.wrap(class_5481.flatten(text), width, ADVANCE);
    }
}
