/*
 * Applies colour overrides to the midnight palette and checks every derived colour, including the
 * alpha handling for surface and title bar.
 */
package com.norderix.chatformatter.client.gui.theme;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

class ThemePaletteTest {

    @Test
    void applyOverridesRecoloursEveryChannelWhateverTheMapOrderThenScalesAndClampsAlpha() {
        // Alpha keys come before the colours in this insertion order, so the result must not
        // depend on map order.
        Map<String, Integer> overrides = new LinkedHashMap<>();
        overrides.put("titleBarAlpha", 999);
        overrides.put("surfaceAlpha", 128);
        overrides.put("titleBar", 0x6A8CFF);
        overrides.put("text", 0xFFFFFF);
        overrides.put("surface", 0x808080);
        overrides.put("border", 0x000000);
        overrides.put("accent", 0x112233);

        ThemePalette p = ThemePalette.midnight().applyOverrides(overrides);

        assertEquals(0xFF112233, p.accent());
        assertEquals(0x40112233, p.border(), "border follows the accent; a 'border' key is not a channel");
        assertEquals(0xFF112233, p.borderFocused());
        // textSecondary is derived from the overridden text colour.
        assertEquals(0xFFFFFFFF, p.textPrimary());
        assertEquals(0xFFB3B3B3, p.textSecondary());
        // surface stops: midnight alpha 0xF0 scaled by 128/255 gives 0x78
        assertEquals(0x78808080, p.surface());
        assertEquals(0x78535353, p.surfaceDeep());
        // title bar alpha 999 is clamped to 255, which leaves the native 0xF0
        assertEquals(0xF06A8CFF, p.titleBarTop());
        // The bottom stop is darker in each channel than 6A8CFF and keeps the same alpha.
        assertEquals(0xF0485FAD, p.titleBarBottom());
    }
}
