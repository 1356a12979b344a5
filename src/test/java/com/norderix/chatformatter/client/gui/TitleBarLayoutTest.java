/*
 * Checks the smallest window width the title bar layout allows for a title and three buttons.
 */
package com.norderix.chatformatter.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norderix.chatformatter.client.gui.components.TitleBarLayout;
import com.norderix.chatformatter.client.gui.components.TitleBarLayout.ButtonSpec;
import java.util.List;
import org.junit.jupiter.api.Test;

class TitleBarLayoutTest {

    @Test
    void minWidthIsFloorOrTitlePlusButtons() {
        // widths 44 ("Save"), 40 (the minimum, for "X"), 30 (fixed); gaps 10 + 5 peeling, 10
        List<ButtonSpec> buttons = List.of(new ButtonSpec("save", "Save"), new ButtonSpec("x", "X", 5),
                new ButtonSpec("icon", "a long label", 0, 30));
        // With "Chat" the sum is 26 + 24 + 12 + 139 + 4 = 205, below the 260 floor.
        assertEquals(260, TitleBarLayout.computeMinWindowWidth("Chat", buttons));
        String title = "A".repeat(30);
        // Thirty 6 px characters make 180, and the total 361 exceeds the floor.
        assertEquals(26 + 180 + 12 + (44 + 40 + 30 + 15 + 10) + 4, TitleBarLayout.computeMinWindowWidth(title, buttons));
    }
}
