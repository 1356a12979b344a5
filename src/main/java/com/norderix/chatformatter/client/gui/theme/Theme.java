package com.norderix.chatformatter.client.gui.theme;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Static widget-painting helpers paired with a swappable {@link ThemePalette} for colors.
 *
 * <h2>Color access</h2>
 * Editor code reads color constants directly (e.g. {@code Theme.ACCENT}, {@code Theme.SURFACE_DEEP}).
 * Those fields are mutable static state, refreshed from the active palette by
 * {@link #apply(ThemePalette)}.
 *
 * <h2>Effects</h2>
 * Bevel, gradient, drop-shadow, and fade-divider helpers are palette-independent and give
 * the dialog its depth.
 */
@Environment(EnvType.CLIENT)
public final class Theme {

    // ── Active palette ────────────────────────────────────────────────────────

    public static int SURFACE_DEEP;
    public static int SURFACE;
    public static int SURFACE_RAISED;
    public static int SURFACE_HOVER;
    public static int SURFACE_PRESSED;

    public static int TEXT_PRIMARY;
    public static int TEXT_SECONDARY;
    public static int TEXT_MUTED;

    public static int ACCENT;
    public static int ACCENT_SOFT;

    public static int BORDER;
    public static int BORDER_FOCUSED;

    public static int BEVEL_HIGHLIGHT;
    public static int BEVEL_SHADOW;
    public static int TITLE_BAR_TOP;
    public static int TITLE_BAR_BOTTOM;
    public static int CONTENT_TOP;
    public static int CONTENT_BOTTOM;

    public static int COUNTER_OK;
    public static int COUNTER_WARN;
    public static int COUNTER_DANGER;

    private static ThemePalette current;

    static {
        // Runs before any caller can read the color fields, so they never hold their zero defaults
        // when first read.
        apply(ThemePalette.midnight());
    }

    private Theme() {}

    /** Replaces all active color constants from {@code palette}. Idempotent. */
    public static void apply(ThemePalette palette) {
        // A null palette falls back to midnight, so current() never returns null once the static
        // initializer has run.
        ThemePalette p = palette != null ? palette : ThemePalette.midnight();
        current = p;

        SURFACE_DEEP = p.surfaceDeep();
        SURFACE = p.surface();
        SURFACE_RAISED = p.surfaceRaised();
        SURFACE_HOVER = p.surfaceHover();
        SURFACE_PRESSED = p.surfacePressed();

        TEXT_PRIMARY = p.textPrimary();
        TEXT_SECONDARY = p.textSecondary();
        TEXT_MUTED = p.textMuted();

        ACCENT = p.accent();
        ACCENT_SOFT = p.accentSoft();

        BORDER = p.border();
        BORDER_FOCUSED = p.borderFocused();

        BEVEL_HIGHLIGHT = p.bevelHighlight();
        BEVEL_SHADOW = p.bevelShadow();
        TITLE_BAR_TOP = p.titleBarTop();
        TITLE_BAR_BOTTOM = p.titleBarBottom();
        CONTENT_TOP = p.contentTop();
        CONTENT_BOTTOM = p.contentBottom();

        COUNTER_OK = p.counterOk();
        COUNTER_WARN = p.counterWarn();
        COUNTER_DANGER = p.counterDanger();
    }

    public static ThemePalette current() {
        return current;
    }

    // ── Primitives ────────────────────────────────────────────────────────────

    public static void fill(class_332 ctx, int x1, int y1, int x2, int y2, int color) {
        ctx.method_25294(x1, y1, x2, y2, color);
    }

    public static void border(class_332 ctx, int x, int y, int w, int h, int color) {
        // Each edge is a 1px filled rectangle with exclusive right and bottom bounds, so corners
        // are painted twice; with a translucent color the four corners come out darker.
        ctx.method_25294(x, y, x + w, y + 1, color);                 // top
        ctx.method_25294(x, y + h - 1, x + w, y + h, color);         // bottom
        ctx.method_25294(x, y, x + 1, y + h, color);                 // left
        ctx.method_25294(x + w - 1, y, x + w, y + h, color);         // right
    }

    /** Draws a 1px inner bevel: highlight along the top, shadow along the bottom. */
    public static void innerBevel(class_332 ctx, int x, int y, int w, int h) {
        // Inset by 1px on every side so the bevel sits inside the border that panel() draws
        // afterwards.
        ctx.method_25294(x + 1, y + 1, x + w - 1, y + 2, BEVEL_HIGHLIGHT);          // top highlight
        ctx.method_25294(x + 1, y + h - 2, x + w - 1, y + h - 1, BEVEL_SHADOW);     // bottom shadow
    }

    public static void verticalGradient(class_332 ctx, int x1, int y1, int x2, int y2,
                                       int topColor, int bottomColor) {
        ctx.method_25296(x1, y1, x2, y2, topColor, bottomColor);
    }

    /** Draws a soft 4-band shadow around all four sides of a rectangle, fading outward. */
    public static void dropShadow(class_332 ctx, int x, int y, int w, int h) {
        // Alpha-only colors with black RGB; band i sits i+1 px out and the bands overlap, so the
        // innermost pixels get the most coverage and the shadow fades outward.
        int[] alphas = {0x20000000, 0x14000000, 0x0A000000, 0x06000000};
        for (int i = 0; i < alphas.length; i++) {
            int off = i + 1;
            ctx.method_25294(x - off, y + h, x + w + off, y + h + off, alphas[i]);
            // The top and bottom bands span the full widened width, and the side bands cover only
            // y..y+h, so corners are not filled twice within a single band.
            ctx.method_25294(x - off, y - off, x + w + off, y, alphas[i]);
            ctx.method_25294(x - off, y, x, y + h, alphas[i]);
            ctx.method_25294(x + w, y, x + w + off, y + h, alphas[i]);
        }
    }

    /** Draws a horizontal gradient that fades to transparent at both ends. */
    public static void fadeDivider(class_332 ctx, int x1, int x2, int y, int color) {
        int w = x2 - x1;
        // Too narrow to split into two fading halves; nothing is drawn.
        if (w <= 2) return;
        int mid = x1 + w / 2;
        // Same RGB with zero alpha, so each half fades to the divider's own hue rather than to
        // black.
        int transparent = color & 0x00FFFFFF;
        ctx.method_25296(x1, y, mid, y + 1, transparent, color);
        ctx.method_25296(mid, y, x2, y + 1, color, transparent);
    }

    // ── Composite UI bits ─────────────────────────────────────────────────────

    /**
     * Draws a status pill whose right edge sits at {@code rightX}, vertically centered on
     * {@code centerY}.
     */
    public static void pill(class_332 ctx, int rightX, int centerY, String text, int textColor, int tintColor) {
        class_310 mc = class_310.method_1551();
        // The font can be null before the client has finished starting up; the pill is then
        // skipped.
        if (mc.field_1772 == null) return;

        int textWidth = mc.field_1772.method_1727(text);
        int padX = 4;
        int padY = 2;
        int right = rightX;
        int left = right - textWidth - padX * 2;
        // 9 is the font's line height
        int top = centerY - 9 / 2 - padY;
        int bottom = top + 9 + padY * 2;

        // The deep surface is painted first so a translucent tint blends over a known base rather
        // than over whatever lies behind.
        fill(ctx, left, top, right, bottom, Theme.SURFACE_DEEP);
        fill(ctx, left, top, right, bottom, tintColor);
        border(ctx, left, top, right - left, bottom - top, Theme.BORDER);

        // The extra 1px moves the glyphs down inside the padded box.
        ctx.method_51433(mc.field_1772, text, left + padX, top + padY + 1, textColor, false);
    }

    /**
     * Renders a tag chip (tinted box with text) at {@code x,y}. Returns the x
     * coordinate immediately past the chip's right edge so callers can chain chips.
     */
    public static int chip(class_332 ctx, int x, int y, String text, int accentColor) {
        class_310 mc = class_310.method_1551();
        // Returning x unchanged lets a chain of chips continue even when no font is available.
        if (mc.field_1772 == null) return x;
        int textWidth = mc.field_1772.method_1727(text);
        int padX = 4;
        int padY = 1;
        int width = textWidth + padX * 2;
        // 9 is the font's line height
        int height = 9 + padY * 2;

        // Keeps the accent hue at a fixed alpha of 0x30 for the background, while the border uses
        // the caller's full accentColor.
        int bg = accentColor & 0x00FFFFFF;
        bg |= 0x30000000;
        fill(ctx, x, y, x + width, y + height, bg);
        border(ctx, x, y, width, height, accentColor);
        ctx.method_51433(mc.field_1772, text, x + padX, y + padY + 1, TEXT_PRIMARY, false);
        return x + width;
    }

    /** Renders a panel completely: surface fill + bevel + 1px border, optionally focused. */
    public static void panel(class_332 ctx, int x, int y, int w, int h, int surfaceColor, boolean focused) {
        fill(ctx, x, y, x + w, y + h, surfaceColor);
        innerBevel(ctx, x, y, w, h);
        border(ctx, x, y, w, h, focused ? BORDER_FOCUSED : BORDER);
    }

    /** Returns a color for a live counter given current vs max length. */
    public static int counterColor(int length, int max) {
        // A zero or negative max has no meaningful ratio, so the neutral text color is used
        // instead of dividing.
        if (max <= 0) return TEXT_SECONDARY;
        double ratio = (double) length / max;
        // For example, with max 256 the danger color starts at length 244 (0.953) and the warning
        // color at length 205 (0.801).
        if (ratio >= 0.95) return COUNTER_DANGER;
        if (ratio >= 0.8) return COUNTER_WARN;
        return COUNTER_OK;
    }
}
