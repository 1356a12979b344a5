// Stand-in for Minecraft's Style (intermediary class_2583): immutable colour and bold/italic/underline, each possibly unset (null).
package net.minecraft;

import java.util.Objects;

public final class class_2583 {
    /** Style.EMPTY: nothing set. */
    public static final class_2583 field_24360 = new class_2583(null, null, null, null);

    private final Integer color;      // 0xRRGGBB or null
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underline;

    private class_2583(Integer color, Boolean bold, Boolean italic, Boolean underline) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underline = underline;
    }

    /** withBold(Boolean). */
    public class_2583 method_10982(Boolean value) {
        return new class_2583(color, value, italic, underline);
    }

    /** withItalic(Boolean). */
    public class_2583 method_10978(Boolean value) {
        return new class_2583(color, bold, value, underline);
    }

    /** withUnderline(Boolean). */
    public class_2583 method_30938(Boolean value) {
        return new class_2583(color, bold, italic, value);
    }

    /** withColor(int rgb). */
    public class_2583 method_36139(int rgb) {
        return new class_2583(rgb & 0xFFFFFF, bold, italic, underline);
    }

    // ---- used by the stand-in text code in this package ----

    /** This style with every unset field taken from {@code parent}. */
    class_2583 withParent(class_2583 parent) {
        return new class_2583(
                color != null ? color : parent.color,
                bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic,
                underline != null ? underline : parent.underline);
    }

    /** A legacy colour code: sets the colour and turns bold/italic/underline off. */
    class_2583 withLegacyColor(int rgb) {
        return new class_2583(rgb & 0xFFFFFF, false, false, false);
    }

    Integer color() {
        return color;
    }

    boolean isBold() {
        return Boolean.TRUE.equals(bold);
    }

    boolean isItalic() {
        return Boolean.TRUE.equals(italic);
    }

    boolean isUnderline() {
        return Boolean.TRUE.equals(underline);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2583 s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold)
                && Objects.equals(italic, s.italic) && Objects.equals(underline, s.underline);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underline);
    }

    @Override
    public String toString() {
        return "Style{color=" + (color == null ? "null" : String.format("#%06X", color))
                + ", bold=" + bold + ", italic=" + italic + ", underline=" + underline + "}";
    }
}
