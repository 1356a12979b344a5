package com.norderix.chatformatter.client.gui.theme;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Color palette descriptor used to theme the dialog.
 *
 * <p>Each palette defines the surface colors (deep / surface / raised / hover / pressed),
 * text hierarchy (primary / secondary / muted), the accent color, the three counter-state
 * colors, and a few gradient stops.
 *
 * <p>At runtime the dialog reads its colors from {@link Theme}, whose static colors are
 * mutated whenever {@link Theme#apply(ThemePalette)} is called with a new palette. Built-in
 * palettes can be selected by id via {@link #presets()}; per-channel overrides can be layered
 * on top of the chosen base palette.
 *
 * <p>All colors are ARGB ints (0xAARRGGBB).
 */
@Environment(EnvType.CLIENT)
public record ThemePalette(
        String id,
        String displayName,

        // Surface stack
        int surfaceDeep,
        int surface,
        int surfaceRaised,
        int surfaceHover,
        int surfacePressed,

        // Text
        int textPrimary,
        int textSecondary,
        int textMuted,

        // Accent
        int accent,
        int accentSoft,

        // Borders
        int border,
        int borderFocused,

        // Misc
        int bevelHighlight,
        int bevelShadow,
        int titleBarTop,
        int titleBarBottom,
        int contentTop,
        int contentBottom,

        // Counters
        int counterOk,
        int counterWarn,
        int counterDanger
) {

    /** Id of the default palette. */
    public static final String DEFAULT_ID = "midnight";

    /** Per-channel override keys. */
    public static final String CHANNEL_ACCENT = "accent";
    public static final String CHANNEL_SURFACE = "surface";
    public static final String CHANNEL_TEXT = "text";
    public static final String CHANNEL_TITLE_BAR = "titleBar";

    /**
     * Pseudo-channels for transparency. They use the same overrides map but their values are
     * alpha multipliers (0..255).
     */
    public static final String CHANNEL_SURFACE_ALPHA = "surfaceAlpha";
    public static final String CHANNEL_TITLE_BAR_ALPHA = "titleBarAlpha";

    /** Color channels, in application order (excludes the alpha pseudo-channels). */
    public static final List<String> CHANNEL_ORDER = List.of(
            CHANNEL_ACCENT, CHANNEL_SURFACE, CHANNEL_TEXT, CHANNEL_TITLE_BAR
    );

    // ── Built-in palettes ─────────────────────────────────────────────────────

    public static ThemePalette midnight() {
        return new ThemePalette(
                "midnight", "Midnight",
                // Surfaces (deep dark blue/gray)
                0xF00D0E12, 0xF0141620, 0xF01B1E2A, 0xFF262A39, 0xFF1A1C27,
                // Text
                0xFFE6E8EE, 0xFF9AA0B4, 0xFF6A6F82,
                // Accent — soft blue
                0xFF6A8CFF, 0x406A8CFF,
                // Borders
                0x40FFFFFF, 0xFF6A8CFF,
                // Misc
                0x20FFFFFF, 0x40000000,
                0xF01E2234, 0xF0151826,
                0xE00F1119, 0xE00A0B12,
                // Counters
                0xFF8FD16A, 0xFFE8C86A, 0xFFE86A6A
        );
    }

    public static ThemePalette arcane() {
        return new ThemePalette(
                "arcane", "Arcane",
                0xF01A0E22, 0xF0221533, 0xF02B1A40, 0xFF3A2354, 0xFF24143C,
                0xFFECE6F6, 0xFFB0A0C8, 0xFF746690,
                0xFFB288FF, 0x40B288FF,
                0x40FFFFFF, 0xFFB288FF,
                0x20FFFFFF, 0x50000000,
                0xF02F1A48, 0xF01F1030,
                0xE0180C26, 0xE0100718,
                0xFF9ED87A, 0xFFF0C97A, 0xFFE66AA7
        );
    }

    public static ThemePalette forest() {
        return new ThemePalette(
                "forest", "Forest",
                0xF00C1512, 0xF0131F1A, 0xF0182822, 0xFF22342D, 0xFF14241F,
                0xFFE4EEE7, 0xFF9AB0A2, 0xFF6A8076,
                0xFF6AD49A, 0x406AD49A,
                0x40FFFFFF, 0xFF6AD49A,
                0x20FFFFFF, 0x40000000,
                0xF01B2D24, 0xF0121C17,
                0xE00E1814, 0xE008110E,
                0xFFB5E86A, 0xFFE8C86A, 0xFFE88C6A
        );
    }

    public static ThemePalette rose() {
        return new ThemePalette(
                "rose", "Rose",
                0xF01A0B12, 0xF0241320, 0xF02E1828, 0xFF3C2235, 0xFF261524,
                0xFFF3E4EB, 0xFFC2A0B0, 0xFF8A6B7A,
                0xFFFF6AA7, 0x40FF6AA7,
                0x40FFFFFF, 0xFFFF6AA7,
                0x20FFFFFF, 0x50000000,
                0xF0321A2A, 0xF0200F1C,
                0xE01C0E18, 0xE0120710,
                0xFFB5E86A, 0xFFE8C86A, 0xFFFF6A6A
        );
    }

    public static ThemePalette ember() {
        return new ThemePalette(
                "ember", "Ember",
                0xF0180D08, 0xF0261610, 0xF0321B12, 0xFF40261A, 0xFF29150E,
                0xFFF2E6DB, 0xFFC6A490, 0xFF8A6A55,
                0xFFFF9A4A, 0x40FF9A4A,
                0x40FFFFFF, 0xFFFF9A4A,
                0x20FFFFFF, 0x50000000,
                0xF0361B0E, 0xF0200F07,
                0xE01C0E08, 0xE0110704,
                0xFF9ADA6A, 0xFFE8C86A, 0xFFE8523D
        );
    }

    public static ThemePalette ocean() {
        return new ThemePalette(
                "ocean", "Ocean",
                0xF0091217, 0xF0101D26, 0xF0152733, 0xFF1F3548, 0xFF12222E,
                0xFFE0EDF5, 0xFF8FB0C2, 0xFF5F7E92,
                0xFF4AD8E8, 0x404AD8E8,
                0x40FFFFFF, 0xFF4AD8E8,
                0x20FFFFFF, 0x40000000,
                0xF0152C3A, 0xF00C1B24,
                0xE00A1520, 0xE0060D14,
                0xFF8FD16A, 0xFFE8C86A, 0xFFE86A6A
        );
    }

    /** All built-in palettes, keyed by {@link #id()}. Order is stable. */
    public static Map<String, ThemePalette> presets() {
        // LinkedHashMap keeps insertion order, so the order callers see follows the put calls
        // below. A new map is built on every call.
        Map<String, ThemePalette> m = new LinkedHashMap<>();
        put(m, midnight());
        put(m, arcane());
        put(m, forest());
        put(m, rose());
        put(m, ember());
        put(m, ocean());
        return m;
    }

    private static void put(Map<String, ThemePalette> m, ThemePalette p) {
        // A later palette with the same id would replace an earlier one, so ids must stay unique.
        m.put(p.id(), p);
    }

    public static ThemePalette byIdOrDefault(String id) {
        // Both a null id and an unknown id fall back to midnight, so this method never returns
        // null.
        if (id == null) return midnight();
        ThemePalette found = presets().get(id);
        return found != null ? found : midnight();
    }

    // ── Override helpers ──────────────────────────────────────────────────────

    /**
     * Returns a copy of this palette with the given accent color painted everywhere accent
     * appears: {@link #accent()} itself, the soft accent bg, the focused border, and the
     * regular border's RGB (keeping the border's own alpha).
     *
     * @param accentArgb 0xAARRGGBB; alpha is overridden by sensible defaults in derived slots.
     */
    public ThemePalette withAccent(int accentArgb) {
        // Any alpha in accentArgb is dropped; the accent and focused border always come out fully
        // opaque.
        int opaqueAccent = 0xFF000000 | (accentArgb & 0x00FFFFFF);
        // The soft accent is always at alpha 0x40, whatever alpha the caller supplied.
        int softAccent = 0x40000000 | (accentArgb & 0x00FFFFFF);
        // Recolor the regular border with the accent hue at the border's own alpha.
        int softBorder = withAlpha(border, accentArgb);
        return new ThemePalette(
                id, displayName,
                surfaceDeep, surface, surfaceRaised, surfaceHover, surfacePressed,
                textPrimary, textSecondary, textMuted,
                opaqueAccent, softAccent,
                softBorder, opaqueAccent,
                bevelHighlight, bevelShadow,
                titleBarTop, titleBarBottom,
                contentTop, contentBottom,
                counterOk, counterWarn, counterDanger
        );
    }

    /**
     * Returns a copy of this palette with all surface stops recomputed from the given base
     * RGB color. Each stop's alpha is preserved from this palette so depth/layering
     * cues survive the recolor; only the RGB channels are overwritten.
     */
    public ThemePalette withSurface(int argb) {
        // Only the RGB of argb is used; every stop takes its alpha from this palette's existing
        // value for that slot.
        int rgb = argb & 0x00FFFFFF;
        int newSurface = withAlpha(surface, rgb);
        // The darken and lighten amounts set the depth order: deep and content are darker than
        // surface, while raised and hover are lighter. For example, 0x808080 darkened by 0.35
        // becomes 0x535353.
        int newSurfaceDeep = withAlpha(surfaceDeep, darken(rgb, 0.35f));
        int newSurfaceRaised = withAlpha(surfaceRaised, lighten(rgb, 0.14f));
        int newSurfaceHover = withAlpha(surfaceHover, lighten(rgb, 0.30f));
        int newSurfacePressed = withAlpha(surfacePressed, darken(rgb, 0.10f));
        int newContentTop = withAlpha(contentTop, darken(rgb, 0.40f));
        int newContentBottom = withAlpha(contentBottom, darken(rgb, 0.55f));

        return new ThemePalette(
                id, displayName,
                newSurfaceDeep, newSurface, newSurfaceRaised, newSurfaceHover, newSurfacePressed,
                textPrimary, textSecondary, textMuted,
                accent, accentSoft,
                border, borderFocused,
                bevelHighlight, bevelShadow,
                titleBarTop, titleBarBottom,
                newContentTop, newContentBottom,
                counterOk, counterWarn, counterDanger
        );
    }

    /**
     * Returns a copy of this palette with {@link #textPrimary()} replaced and the dimmer
     * text stops ({@link #textSecondary()} / {@link #textMuted()}) recomputed by darkening
     * the new primary color, preserving the built-in hierarchy.
     */
    public ThemePalette withTextPrimary(int argb) {
        int rgb = argb & 0x00FFFFFF;
        int newPrimary = withAlpha(textPrimary, rgb);
        // The secondary and muted stops come from the new primary, not from the old stops, so a
        // bright primary gives a bright secondary as well.
        int newSecondary = withAlpha(textSecondary, darken(rgb, 0.30f));
        int newMuted = withAlpha(textMuted, darken(rgb, 0.55f));

        return new ThemePalette(
                id, displayName,
                surfaceDeep, surface, surfaceRaised, surfaceHover, surfacePressed,
                newPrimary, newSecondary, newMuted,
                accent, accentSoft,
                border, borderFocused,
                bevelHighlight, bevelShadow,
                titleBarTop, titleBarBottom,
                contentTop, contentBottom,
                counterOk, counterWarn, counterDanger
        );
    }

    /**
     * Returns a copy of this palette with the titlebar gradient swapped to a custom hue.
     * The gradient endpoints are derived from a single color: top uses the color as-is,
     * bottom darkens it so the gradient stays subtle. Both keep their existing alpha.
     */
    public ThemePalette withTitleBar(int argb) {
        int rgb = argb & 0x00FFFFFF;
        int newTop = withAlpha(titleBarTop, rgb);
        // For example, top 0x6A8CFF gives a bottom of 0x485FAD (each channel multiplied by 0.68
        // and rounded).
        int newBottom = withAlpha(titleBarBottom, darken(rgb, 0.32f));
        return new ThemePalette(
                id, displayName,
                surfaceDeep, surface, surfaceRaised, surfaceHover, surfacePressed,
                textPrimary, textSecondary, textMuted,
                accent, accentSoft,
                border, borderFocused,
                bevelHighlight, bevelShadow,
                newTop, newBottom,
                contentTop, contentBottom,
                counterOk, counterWarn, counterDanger
        );
    }

    /**
     * Dispatches a per-channel override to the correct {@code withX} method. Unknown channel
     * ids and {@code null} ids return {@code this} unchanged.
     */
    public ThemePalette withOverride(String channelId, int argb) {
        // A switch on a null String would throw a NullPointerException, so null is handled first.
        if (channelId == null) return this;
        return switch (channelId) {
            case CHANNEL_ACCENT -> withAccent(argb);
            case CHANNEL_SURFACE -> withSurface(argb);
            case CHANNEL_TEXT -> withTextPrimary(argb);
            case CHANNEL_TITLE_BAR -> withTitleBar(argb);
            default -> this;
        };
    }

    /**
     * Returns the opaque "anchor" color this palette exposes for a given channel. Unknown ids
     * return {@code 0xFFFFFFFF} (white).
     */
    public int defaultForChannel(String channelId) {
        // Checked up front because switching on a null String throws.
        if (channelId == null) return 0xFFFFFFFF;
        return switch (channelId) {
            case CHANNEL_ACCENT -> asOpaque(accent);
            case CHANNEL_SURFACE -> asOpaque(surface);
            case CHANNEL_TEXT -> asOpaque(textPrimary);
            case CHANNEL_TITLE_BAR -> asOpaque(titleBarTop);
            default -> 0xFFFFFFFF;
        };
    }

    /**
     * Applies an overrides map by running each known color channel through its {@code withX}
     * and then overlaying the alpha pseudo-channels. {@code null}/empty maps and missing values
     * are no-ops.
     */
    public ThemePalette applyOverrides(Map<String, Integer> overrides) {
        if (overrides == null || overrides.isEmpty()) return this;
        ThemePalette result = this;
        // Color channels are applied in CHANNEL_ORDER whatever the iteration order of the map. The
        // alpha passes run afterwards so they scale the recolored stops; withSurface and
        // withTitleBar copy the old alpha, so running them after the alpha passes would be
        // harmless but would undo nothing.
        for (String channelId : CHANNEL_ORDER) {
            Integer v = overrides.get(channelId);
            if (v != null) result = result.withOverride(channelId, v);
        }
        Integer surfaceAlpha = overrides.get(CHANNEL_SURFACE_ALPHA);
        if (surfaceAlpha != null) result = result.withSurfaceAlpha(surfaceAlpha);
        Integer titleAlpha = overrides.get(CHANNEL_TITLE_BAR_ALPHA);
        if (titleAlpha != null) result = result.withTitleBarAlpha(titleAlpha);
        return result;
    }

    /**
     * Returns a copy where every surface-tinted stop multiplies its native alpha by
     * {@code multiplier0to255 / 255}. The natural alpha of each stop is preserved as the scaling
     * baseline, so a value of 255 leaves the palette unchanged and 0 makes the surface fully
     * transparent. Applied to all {@code surfaceDeep}, {@code surface}, {@code surfaceRaised},
     * {@code surfaceHover}, {@code surfacePressed}, {@code contentTop}, {@code contentBottom}.
     */
    public ThemePalette withSurfaceAlpha(int multiplier0to255) {
        // Values outside 0..255 are clamped, so a negative value behaves like 0 and a large one
        // like 255.
        int mul = clampByte(multiplier0to255);
        return new ThemePalette(
                id, displayName,
                scaleAlpha(surfaceDeep, mul), scaleAlpha(surface, mul),
                scaleAlpha(surfaceRaised, mul), scaleAlpha(surfaceHover, mul),
                scaleAlpha(surfacePressed, mul),
                textPrimary, textSecondary, textMuted,
                accent, accentSoft, border, borderFocused,
                bevelHighlight, bevelShadow,
                titleBarTop, titleBarBottom,
                scaleAlpha(contentTop, mul), scaleAlpha(contentBottom, mul),
                counterOk, counterWarn, counterDanger
        );
    }

    /**
     * Returns a copy where the {@link #titleBarTop()} and {@link #titleBarBottom()} stops have
     * their native alpha multiplied by {@code multiplier0to255 / 255}, fading the titlebar
     * without changing its color.
     */
    public ThemePalette withTitleBarAlpha(int multiplier0to255) {
        int mul = clampByte(multiplier0to255);
        return new ThemePalette(
                id, displayName,
                surfaceDeep, surface, surfaceRaised, surfaceHover, surfacePressed,
                textPrimary, textSecondary, textMuted,
                accent, accentSoft, border, borderFocused,
                bevelHighlight, bevelShadow,
                scaleAlpha(titleBarTop, mul), scaleAlpha(titleBarBottom, mul),
                contentTop, contentBottom,
                counterOk, counterWarn, counterDanger
        );
    }

    /** Scales an ARGB color's existing alpha by {@code mul/255}, preserving RGB exactly. */
    private static int scaleAlpha(int argb, int mul) {
        int a = (argb >>> 24) & 0xFF;
        // For example, an alpha of 0xF0 (240) with mul 128 gives round(240 × 0.502) = 120 (0x78).
        // With mul 255 the alpha is left unchanged.
        int newA = clampByte(Math.round(a * (mul / 255f)));
        // The alpha byte is shifted into the top bits, so the result can be a negative int. That
        // is expected for ARGB.
        return (newA << 24) | (argb & 0x00FFFFFF);
    }

    /** Keeps the alpha byte of {@code templateArgb} and replaces its RGB with that of {@code rgb}. */
    private static int withAlpha(int templateArgb, int rgb) {
        return (templateArgb & 0xFF000000) | (rgb & 0x00FFFFFF);
    }

    private static int asOpaque(int argb) {
        return 0xFF000000 | (argb & 0x00FFFFFF);
    }

    /** Multiplies an RGB color by {@code (1 - amount)} on each channel. {@code amount} in [0,1]. */
    private static int darken(int rgb, float amount) {
        // An arithmetic shift is safe here because masking with 0xFF discards any sign bits
        // carried in from an alpha byte.
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        // With an amount outside [0,1], the clamp keeps every channel within 0..255.
        r = clampByte(Math.round(r * (1 - amount)));
        g = clampByte(Math.round(g * (1 - amount)));
        b = clampByte(Math.round(b * (1 - amount)));
        return (r << 16) | (g << 8) | b;
    }

    /** Moves an RGB color channel-wise toward 255 by {@code amount}. */
    private static int lighten(int rgb, float amount) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        // Moves each channel a fraction of the way toward 255. For example, with r = 100 and
        // amount 0.14, r = 100 + round(21.7) = 122.
        r = clampByte(r + Math.round((255 - r) * amount));
        g = clampByte(g + Math.round((255 - g) * amount));
        b = clampByte(b + Math.round((255 - b) * amount));
        return (r << 16) | (g << 8) | b;
    }

    private static int clampByte(int v) {
        if (v < 0) return 0;
        if (v > 255) return 255;
        return v;
    }
}
