package com.norderix.chatformatter.client.gui.components;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

/**
 * Icons drawn pixel-by-pixel on a coarse grid via filled 1x1 rectangles.
 */
@Environment(EnvType.CLIENT)
public final class Icons {

    private Icons() {}

    /** Gear/cog — 9x9 grid. '#' = filled pixel. */
    private static final String[] GEAR_9x9 = {
        "..#...#..",
        ".#.###.#.",
        "###...###",
        ".#.....#.",
        "#.......#",
        ".#.....#.",
        "###...###",
        ".#.###.#.",
        "..#...#.."
    };

    /**
     * Draws the gear glyph centered inside (x, y, w, h).
     */
    public static void drawGear(class_332 ctx, int x, int y, int width, int height, int color) {
        // All rows must be as long as row 0, or charAt would go past the end of a shorter row.
        int glyphW = GEAR_9x9[0].length();
        int glyphH = GEAR_9x9.length;
        // Integer division rounds the leftover space down, so for a 16 px button the 9 px glyph
        // starts 3 px in and leaves 4 px on the far side.
        int originX = x + (width - glyphW) / 2;
        int originY = y + (height - glyphH) / 2;
        for (int row = 0; row < glyphH; row++) {
            String line = GEAR_9x9[row];
            for (int col = 0; col < glyphW; col++) {
                if (line.charAt(col) == '#') {
                    int px = originX + col;
                    int py = originY + row;
                    // Each '#' becomes one 1x1 filled rectangle, so the glyph is drawn at screen
                    // pixel scale with no scaling.
                    ctx.method_25294(px, py, px + 1, py + 1, color);
                }
            }
        }
    }
}
