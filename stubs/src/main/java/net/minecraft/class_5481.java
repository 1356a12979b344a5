// Stand-in for Minecraft's OrderedText (intermediary class_5481): one wrapped line of characters, each with its
// resolved style. Also holds the stand-in's flattening of text trees and legacy "§" codes into such characters.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class class_5481 {

    /** One visible character and the style it is drawn with (tree styles and § codes already applied). */
    record Glyph(char ch, class_2583 style) {
    }

    /** The sixteen legacy colours, indexed by the code's hex digit. */
    private static final int[] LEGACY_COLORS = {
            0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
    };

    private final List<Glyph> glyphs;

    class_5481(List<Glyph> glyphs) {
        this.glyphs = Collections.unmodifiableList(new ArrayList<>(glyphs));
    }

    List<Glyph> glyphs() {
        return glyphs;
    }

    /** The visible characters of this line. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(glyphs.size());
        for (Glyph g : glyphs) {
            sb.append(g.ch());
        }
        return sb.toString();
    }

    // ---- flattening ----

    /** Flattens a text (tree styles, children inheriting their parent's, plus § codes) to styled characters. */
    static List<Glyph> flatten(class_5348 text) {
        List<Glyph> out = new ArrayList<>();
        if (text instanceof class_5250 mutable) {
            flattenTree(mutable, class_2583.field_24360, out);
        } else {
            appendLegacy(text.getString(), class_2583.field_24360, out);
        }
        return out;
    }

    private static void flattenTree(class_5250 node, class_2583 parentStyle, List<Glyph> out) {
        class_2583 resolved = node.style().withParent(parentStyle);
        appendLegacy(node.content(), resolved, out);
        for (class_2561 sibling : node.siblings()) {
            if (sibling instanceof class_5250 child) {
                flattenTree(child, resolved, out);
            } else {
                appendLegacy(sibling.getString(), resolved, out);
            }
        }
    }

    /** Flattens a plain string with legacy § codes, starting from (and "§r" resetting to) the empty style. */
    static List<Glyph> flattenLegacy(String s) {
        List<Glyph> out = new ArrayList<>();
        appendLegacy(s, class_2583.field_24360, out);
        return out;
    }

    /** Number of characters of {@code s} that are drawn (§ codes removed). */
    static int visibleLength(String s) {
        return flattenLegacy(s).size();
    }

    private static void appendLegacy(String s, class_2583 base, List<Glyph> out) {
        class_2583 style = base;
        int n = s.length();
        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            if (c != '\u00A7') {
                out.add(new Glyph(c, style));
                continue;
            }
            if (i + 1 >= n) {
                break; // a lone trailing § is not drawn
            }
            char code = Character.toLowerCase(s.charAt(++i));
            int digit = Character.digit(code, 16);
            if (digit >= 0) {
                style = style.withLegacyColor(LEGACY_COLORS[digit]);
            } else if (code == 'x') {
                int hex = hexColorAt(s, i + 1);
                if (hex >= 0) {
                    style = style.withLegacyColor(hex);
                    i += 12;
                }
            } else if (code == 'l') {
                style = style.method_10982(true);
            } else if (code == 'o') {
                style = style.method_10978(true);
            } else if (code == 'n') {
                style = style.method_30938(true);
            } else if (code == 'r') {
                style = base;
            }
            // k (obfuscated), m (strikethrough) and unknown codes: consumed, no effect
        }
    }

    /** Reads six "§<hex digit>" pairs starting at {@code from}; -1 if they are not there. */
    private static int hexColorAt(String s, int from) {
        if (from + 12 > s.length()) {
            return -1;
        }
        int rgb = 0;
        for (int k = 0; k < 6; k++) {
            if (s.charAt(from + 2 * k) != '\u00A7') {
                return -1;
            }
            int d = Character.digit(s.charAt(from + 2 * k + 1), 16);
            if (d < 0) {
                return -1;
            }
            rgb = (rgb << 4) | d;
        }
        return rgb;
    }

    // ---- wrapping ----

    /**
     * Word-wraps styled characters to {@code width} pixels at {@code advance} pixels per character: a line
     * breaks after the last space that fits (the space is dropped), a word longer than the width is cut, a
     * newline always breaks. At least one character goes on each line, so even a tiny width makes progress.
     */
    static List<class_5481> wrap(List<Glyph> glyphs, int width, int advance) {
        List<class_5481> lines = new ArrayList<>();
        int n = glyphs.size();
        int start = 0;
        boolean pending = true; // a line (possibly empty) still has to be emitted at the end
        while (start < n) {
            int i = start;
            int used = 0;
            int lastSpace = -1;
            int end = n;    // end (exclusive) of this line
            int next = n;   // where the following line starts
            boolean newline = false;
            while (i < n) {
                char c = glyphs.get(i).ch();
                if (c == '\n') {
                    end = i;
                    next = i + 1;
                    newline = true;
                    break;
                }
                if (i > start && used + advance > width) {
                    if (c == ' ') {
                        end = i;
                        next = i + 1;
                    } else if (lastSpace > start) {
                        end = lastSpace;
                        next = lastSpace + 1;
                    } else {
                        end = i;
                        next = i;
                    }
                    break;
                }
                if (c == ' ') {
                    lastSpace = i;
                }
                used += advance;
                i++;
            }
            lines.add(new class_5481(glyphs.subList(start, end)));
            start = next;
            pending = newline; // after a newline another (possibly empty) line follows
        }
        if (pending) {
            lines.add(new class_5481(List.of()));
        }
        return lines;
    }
}
