/*
 * Turns a marker string into a chat text tree by walking it once with a cursor and appending one
 * component per styled run. Style flags and the current colour are fields shared by the main loop
 * and the gradient emitter, so a marker toggled inside a gradient still holds for text after it.
 * Plain text collects in a buffer that is flushed before every style change, so each run keeps the
 * style that was active when it was typed.
 */
package com.norderix.chatformatter.client.gui.format;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;

/**
 * Converts raw {@code ^bold^ /italic/ _underline_ #RRGGBB text} and
 * {@code #RRGGBB>>#RRGGBB gradient text} markup into a text tree.
 *
 * <p>Each of {@code ^}, {@code /} and {@code _} toggles its style on or
 * off; a {@code #RRGGBB} tag sets the colour for the text that follows.
 */
@Environment(EnvType.CLIENT)
public final class FormatParser {

    private final String input;
    /**
     * Index of the next unread character; only moves forward.
     */
    private int cursor;
    private boolean bold;
    private boolean italic;
    private boolean underlined;
    /**
     * Null means no colour set; once set it stays for the rest of the input, since no tag clears
     * it.
     */
    private Integer color;

    private FormatParser(String input) {
        this.input = input;
    }

    /** Parses {@code input} and returns a text tree. */
    public static class_5250 parse(String input) {
        // Null and empty input give a single empty literal instead of building a parser.
        if (input == null || input.isEmpty()) return class_2561.method_43470("");
        return new FormatParser(input).run();
    }

    private class_5250 run() {
        class_5250 result = class_2561.method_43473();
        StringBuilder buffer = new StringBuilder();
        int length = input.length();

        while (cursor < length) {
            char c = input.charAt(cursor);

            // The gradient check must come first: a gradient tag also starts with a valid colour
            // tag, which would otherwise take the first colour and leave ">>#RRGGBB" as literal
            // text. A '#' that starts neither tag falls through and is kept as text.
            if (c == '#' && consumeGradientTag(result, buffer)) continue;
            if (c == '#' && consumeColorTag(result, buffer)) continue;

            // Flushing before the toggle keeps the buffered text in the old style.
            if (c == '^') { flush(result, buffer); bold = !bold; cursor++; continue; }
            if (c == '/') { flush(result, buffer); italic = !italic; cursor++; continue; }
            if (c == '_') { flush(result, buffer); underlined = !underlined; cursor++; continue; }

            buffer.append(c);
            cursor++;
        }

        flush(result, buffer);
        return result;
    }

    private boolean consumeColorTag(class_5250 result, StringBuilder buffer) {
        if (!hasHexAt(cursor + 1)) return false;
        flush(result, buffer);
        color = parseHex(input, cursor + 1);
        // Skipping 7 leaves the cursor on the first character after the tag.
        cursor += 7; // skip the 6 hex digits + the '#'
        return true;
    }

    private boolean consumeGradientTag(class_5250 result, StringBuilder buffer) {
        // Gradient format: #RRGGBB>>#RRGGBB, applied to the text up to the next '#'.
        if (!isGradientTagAt(cursor)) return false;
        flush(result, buffer);
        int startColor = parseHex(input, cursor + 1);
        int endColor = parseHex(input, cursor + 10);
        cursor += 16; // "#RRGGBB>>#RRGGBB" is 16 chars

        int segmentStart = cursor;
        // The gradient runs up to the next '#' or the end of input, so a later tag ends it.
        int segmentEnd = findSegmentEnd(segmentStart);
        emitGradientSegment(result, segmentStart, segmentEnd, startColor, endColor);

        cursor = segmentEnd;
        // Text after the gradient keeps its end colour.
        color = endColor;
        return true;
    }

    private void emitGradientSegment(class_5250 result, int start, int end,
                                     int startColor, int endColor) {
        // Pre-scan to determine how many visible chars participate in the
        // gradient so we can interpolate uniformly.
        int visibleCount = 0;
        // Markers are skipped in this count so the colour steps are even across the visible
        // characters only.
        for (int i = start; i < end; i++) {
            char c = input.charAt(i);
            if (c != '^' && c != '/' && c != '_') visibleCount++;
        }

        int visibleIndex = 0;
        for (int i = start; i < end; i++) {
            char c = input.charAt(i);
            if (c == '^') { bold = !bold; continue; }
            if (c == '/') { italic = !italic; continue; }
            if (c == '_') { underlined = !underlined; continue; }
            // Example: three visible characters from #000000 to #0000FF give t of 0, 0.5 and 1, so
            // blue values 0, 128 and 255; a single character gets t 0 and the start colour.
            float t = visibleCount > 1
                    ? (float) visibleIndex / (visibleCount - 1)
                    : 0F;
            int color = interpolate(startColor, endColor, t);
            // Each visible character becomes its own component because each has its own colour.
            result.method_10852(class_2561.method_43470(String.valueOf(c))
                    .method_10862(buildStyleWithColor(color)));
            visibleIndex++;
        }
    }

    private void flush(class_5250 result, StringBuilder buffer) {
        // Skipping an empty buffer avoids empty components between back-to-back markers.
        if (buffer.length() == 0) return;
        result.method_10852(class_2561.method_43470(buffer.toString()).method_10862(buildStyle()));
        buffer.setLength(0);
    }

    private class_2583 buildStyle() {
        class_2583 style = class_2583.field_24360;
        if (bold) style = style.method_10982(true);
        if (italic) style = style.method_10978(true);
        if (underlined) style = style.method_30938(true);
        if (color != null) style = style.method_36139(color);
        return style;
    }

    private class_2583 buildStyleWithColor(int explicitColor) {
        // The colour field is ignored here so the gradient colour wins.
        class_2583 style = class_2583.field_24360.method_36139(explicitColor);
        if (bold) style = style.method_10982(true);
        if (italic) style = style.method_10978(true);
        if (underlined) style = style.method_30938(true);
        return style;
    }

    private int findSegmentEnd(int start) {
        int i = start;
        while (i < input.length() && input.charAt(i) != '#') i++;
        return i;
    }

    private boolean hasHexAt(int position) {
        // Needs six characters in range; a '#' too close to the end is kept as text.
        if (position + 6 > input.length()) return false;
        for (int i = 0; i < 6; i++) {
            if (!isHexDigit(input.charAt(position + i))) return false;
        }
        return true;
    }

    private boolean isGradientTagAt(int position) {
        // The whole 16-character tag must fit, or the '#' is then tried as a plain colour tag.
        if (position + 16 > input.length()) return false;
        if (input.charAt(position) != '#') return false;
        for (int i = 1; i <= 6; i++) if (!isHexDigit(input.charAt(position + i))) return false;
        if (!(input.charAt(position + 7) == '>'
                && input.charAt(position + 8) == '>'
                && input.charAt(position + 9) == '#')) return false;
        for (int i = 10; i <= 15; i++) if (!isHexDigit(input.charAt(position + i))) return false;
        return true;
    }

    private static int parseHex(String source, int from) {
        // Parses exactly six hex digits, giving a value from 0 to 0xFFFFFF.
        return Integer.parseInt(source, from, from + 6, 16);
    }

    private static int interpolate(int start, int end, float t) {
        int sr = (start >> 16) & 0xFF;
        int sg = (start >> 8) & 0xFF;
        int sb = start & 0xFF;
        int er = (end >> 16) & 0xFF;
        int eg = (end >> 8) & 0xFF;
        int eb = end & 0xFF;
        // Each channel is blended on its own and rounded, e.g. 0 to 255 at t 0.5 gives 127.5,
        // which rounds to 128.
        int r = Math.round(sr + (er - sr) * t);
        int g = Math.round(sg + (eg - sg) * t);
        int b = Math.round(sb + (eb - sb) * t);
        return (r << 16) | (g << 8) | b;
    }

    private static boolean isHexDigit(char c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }
}
