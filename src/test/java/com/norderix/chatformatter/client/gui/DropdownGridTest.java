package com.norderix.chatformatter.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.norderix.chatformatter.client.gui.components.Dropdown;
import com.norderix.chatformatter.client.gui.components.Dropdown.DropdownItem;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class DropdownGridTest {

    private static DropdownItem item(String name, int span) {
        return new DropdownItem(name, name, name, -1, false, span, true, 0.75f);
    }

    @Test
    void spansWrapAndSpacersTakeACellButNoClick() {
        List<String> picked = new ArrayList<>();
        // 3 columns: A B _ / C C spacer / E E E (span 5 is cut to the row) / D; cells are 80x16 from (105,105)
        Dropdown grid = Dropdown.createGrid(100, 100, 3, List.of(item("A", 1), item("B", 1), item("C", 2),
                DropdownItem.spacer(), item("E", 5), item("D", 1)), i -> picked.add((String) i.getValue()));

        // Four rows of 16 px plus 5 px of padding above and below; C wraps onto a new row.
        assertEquals(4 * 16 + 10, grid.getHeight());
        assertFalse(grid.mouseClicked(275, 110, 0)); // row 0, col 2 left empty by the wrap of C
        // x 195 lies in column 1 (185 to 265) and y 110 in row 0 (105 to 121), so this picks B.
        grid.mouseClicked(195, 110, 0);
        // This is column 1 of row 1, the second cell of C, so every cell a span covers answers the
        // click.
        grid.mouseClicked(195, 126, 0);
        assertFalse(grid.mouseClicked(275, 126, 0)); // spacer
        grid.mouseClicked(275, 142, 0);
        assertFalse(grid.mouseClicked(400, 142, 0)); // right of the box
        // Column 0 of the last row is D; the cell after it is empty.
        grid.mouseClicked(115, 158, 0);
        assertFalse(grid.mouseClicked(195, 158, 0));
        assertEquals(List.of("B", "C", "E", "D"), picked);
    }
}
