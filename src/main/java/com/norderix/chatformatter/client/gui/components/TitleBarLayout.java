package com.norderix.chatformatter.client.gui.components;

import com.norderix.chatformatter.client.gui.util.Constants;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_327;

/**
 * Measures and places right-aligned title buttons, so the minimum window width
 * follows the buttons' actual pixel footprint.
 */
@Environment(EnvType.CLIENT)
public final class TitleBarLayout {
    /** A button to place: stable id, label, and optional peeling gap / fixed width. */
    @Environment(EnvType.CLIENT)
    public record ButtonSpec(String id, String label, int peelingGap, int fixedWidth) {
        public ButtonSpec(String id, String label) { this(id, label, 0, 0); }

        public ButtonSpec(String id, String label, int peelingGap) {
            this(id, label, peelingGap, 0);
        }
    }

    /** Resolved button rectangle in absolute screen coordinates. */
    @Environment(EnvType.CLIENT)
    public record Placement(String id, int x, int y, int width, int height) {
    }

    private TitleBarLayout() {
    }

    /**
     * Measures a button's pixel width: the label width plus padding, never below
     * the minimum button width.
     */
    public static int measureButtonWidth(String label) {
        class_327 textRenderer = textRenderer();
        int text;
        if (textRenderer != null) {
            text = textRenderer.method_1727(label != null ? label : "");
        } else {
            // Without a text renderer, the width is estimated at 6 px per character; for example
            // "Save" gives 24+20 = 44.
            text = (label != null ? label.length() : 0) * 6;
        }
        // Labels get 10 px of padding on each side, with a 40 px minimum button width.
        return Math.max(Constants.BUTTON_MIN_WIDTH, text + Constants.BUTTON_HORIZONTAL_PADDING * 2);
    }

    /** Total horizontal span of the button cluster, including the gaps between buttons. */
    public static int buttonStripWidth(List<ButtonSpec> buttonsRightToLeft) {
        int total = 0;
        for (int i = 0; i < buttonsRightToLeft.size(); i++) {
            ButtonSpec spec = buttonsRightToLeft.get(i);
            total += resolveButtonWidth(spec);
            if (i > 0) {
                // The gap is added before every button except the first: 10 px plus any positive
                // peeling gap. This must match layout, or the minimum width would not fit the
                // buttons.
                total += Constants.BUTTON_GAP + Math.max(0, spec.peelingGap());
            }
        }
        return total;
    }

    private static int resolveButtonWidth(ButtonSpec spec) {
        // A fixed width overrides label measuring completely, even when the label is wider.
        return spec.fixedWidth() > 0 ? spec.fixedWidth() : measureButtonWidth(spec.label());
    }

    /** Width reserved for the draggable leading title area in full mode. */
    public static int titleAreaWidth(String title) {
        if (title == null || title.isEmpty()) return Constants.TITLE_BAR_LEFT_PAD;
        class_327 textRenderer = textRenderer();
        int text = textRenderer != null ? textRenderer.method_1727(title) : title.length() * 6;
        // The title area is 26 px of leading space, then the title width, then 12 px of trailing
        // space; an empty title keeps only the 26 px.
        return Constants.TITLE_BAR_LEFT_PAD + text + Constants.TITLE_BAR_RIGHT_PAD;
    }

    /** Full mode: title area + buttons + right inset. */
    public static int computeMinWindowWidth(String title, List<ButtonSpec> buttonsRightToLeft) {
        int required = titleAreaWidth(title) + buttonStripWidth(buttonsRightToLeft) + Constants.EDGE_MARGIN;
        // The window is never narrower than 260 px, whatever the buttons need.
        return Math.max(Constants.WINDOW_MIN_WIDTH_FLOOR, required);
    }

    /** Compact mode: leading area + buttons + right inset. */
    public static int computeCompactMinWindowWidth(List<ButtonSpec> buttonsRightToLeft) {
        int required = Constants.TITLE_BAR_LEFT_PAD + buttonStripWidth(buttonsRightToLeft) + Constants.EDGE_MARGIN;
        return Math.max(Constants.WINDOW_MIN_WIDTH_FLOOR, required);
    }

    /** Places buttons right-to-left; {@code buttonsRightToLeft[0]} is pinned to the right. */
    public static List<Placement> layout(int windowX, int windowY, int windowWidth,
                                         List<ButtonSpec> buttonsRightToLeft) {
        List<Placement> out = new ArrayList<>(buttonsRightToLeft.size());
        // The right edge is inset 4 px, the same inset the min-width functions add.
        int cursorRight = windowX + windowWidth - Constants.EDGE_MARGIN;
        int y = windowY + Constants.BUTTON_Y_OFFSET;
        for (int i = 0; i < buttonsRightToLeft.size(); i++) {
            ButtonSpec spec = buttonsRightToLeft.get(i);
            int w = resolveButtonWidth(spec);
            if (i > 0) {
                // A button's peeling gap separates it from the button to its right, the one placed
                // just before it.
                cursorRight -= Constants.BUTTON_GAP + Math.max(0, spec.peelingGap());
            }
            cursorRight -= w;
            // All buttons sit 9 px below the window top and are 16 px tall.
            out.add(new Placement(spec.id(), cursorRight, y, w, Constants.BUTTON_HEIGHT));
        }
        return out;
    }

    private static class_327 textRenderer() {
        class_310 mc = class_310.method_1551();
        return mc != null ? mc.field_1772 : null;
    }
}
