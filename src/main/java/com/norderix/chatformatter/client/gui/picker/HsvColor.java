package com.norderix.chatformatter.client.gui.picker;

import java.awt.Color;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * HSV conversions for the colour picker; hue, saturation and value all run from 0 to 1.
 */
@Environment(EnvType.CLIENT)
final class HsvColor {

    private HsvColor() {}

    /** Returns the opaque ARGB colour for the given hue, saturation and value. */
    static int toRgb(float hue, float saturation, float value) {
        // Only the fraction of the hue is used, so 1.0 gives the same colour as 0.
        return 0xFF000000 | Color.HSBtoRGB(hue, saturation, value);
    }

    /** Returns {hue, saturation, value} of the colour's RGB; its alpha is ignored. */
    static float[] fromRgb(int argb) {
        // A new array is returned on each call. For example, 0xFFFF0000 gives {0, 1, 1}.
        return Color.RGBtoHSB((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, null);
    }
}
