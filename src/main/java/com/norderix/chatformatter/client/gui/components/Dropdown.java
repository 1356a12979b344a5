/*
 * Draws a bordered popup of selectable items and turns a mouse click on one of them into a
 * callback that receives the clicked item. The two factories fix the box size up front, from the
 * item count for a list or from the wrapped row count for a grid, and the layout flag they set
 * routes both render and mouseClicked to the list code or the grid code. In grid mode, layoutGrid
 * is the one walker that gives each item its cell, so drawing and hit-testing agree on positions,
 * and computeGridRows repeats its wrapping rule to size the box. After creation only the origin
 * can change.
 */
package com.norderix.chatformatter.client.gui.components;

import com.norderix.chatformatter.client.gui.theme.Theme;
import com.norderix.chatformatter.client.gui.util.Constants;

import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Simple dropdown menu component.
 */
@Environment(EnvType.CLIENT)
public class Dropdown {
    
    private int x;
    private int y;
    private int width;
    private int height;
    private List<DropdownItem> items;
    private Consumer<DropdownItem> onSelect;
    /**
     * Set by the factory that built the dropdown; it selects the grid or list branch in both
     * render and mouseClicked.
     */
    private boolean gridLayout; // support grid layout
    /**
     * Used only in grid mode; createList passes 1.
     */
    private int cols; // columns for grid layout
    
    /**
     * Dropdown item data class.
     */
    @Environment(EnvType.CLIENT)
    public static class DropdownItem {
        private final String displayText;
        private final Object value;
        private final String formattedText;
        private final int textColor;
        private final boolean isSelected;
        private final int colSpan;
        private final boolean visible;
        private final float textScale;

        public DropdownItem(String displayText, Object value) {
            // Defaults: the shown text equals the display text, one cell wide, visible, drawn at
            // 0.75 scale.
            this(displayText, value, displayText, Theme.TEXT_PRIMARY, false, 1, true, 0.75f);
        }

        public DropdownItem(String displayText, Object value, String formattedText, int textColor, boolean isSelected) {
            this(displayText, value, formattedText, textColor, isSelected, 1, true, 0.75f);
        }

        public DropdownItem(String displayText, Object value, String formattedText, int textColor, boolean isSelected, int colSpan, boolean visible, float textScale) {
            this.displayText = displayText;
            this.value = value;
            this.formattedText = formattedText;
            this.textColor = textColor;
            this.isSelected = isSelected;
            // A span below 1, such as 0 or -2, becomes 1, so grid layout always advances at least
            // one column per item.
            this.colSpan = Math.max(1, colSpan);
            this.visible = visible;
            // A zero or negative scale falls back to 0.75, so grid text is never drawn collapsed
            // or mirrored.
            this.textScale = textScale > 0f ? textScale : 0.75f;
        }

        public static DropdownItem spacer() {
            // Invisible, so in grid layout it still takes up a cell but is neither drawn nor
            // clickable there.
            return new DropdownItem("", null, "", 0, false, 1, false, 0.75f);
        }
        
        public String getDisplayText() { return displayText; }
        public Object getValue() { return value; }
        public String getFormattedText() { return formattedText; }
        public int getTextColor() { return textColor; }
        public boolean isSelected() { return isSelected; }
        public int getColSpan() { return colSpan; }
        public boolean isVisible() { return visible; }
        public float getTextScale() { return textScale; }
    }

    /**
     * Callback for walking dropdown grid cells.
     */
    @Environment(EnvType.CLIENT)
    private interface GridItemConsumer {
        void accept(DropdownItem item, int itemX, int itemY, int itemPixelWidth);
    }
    
    /**
     * Create a vertical list dropdown.
     */
    public static Dropdown createList(int x, int y, int width, List<DropdownItem> items, Consumer<DropdownItem> onSelect) {
        int itemHeight = Constants.DROPDOWN_ITEM_HEIGHT;
        // Each item gets one fixed-height row plus padding above and below; for example, three
        // items give three item heights plus twice the padding.
        int height = items.size() * itemHeight + Constants.DROPDOWN_PADDING * 2;
        return new Dropdown(x, y, width, height, items, onSelect, false, 1);
    }
    
    /**
     * Create a grid dropdown with specified columns.
     */
    public static Dropdown createGrid(int x, int y, int cols, List<DropdownItem> items, Consumer<DropdownItem> onSelect) {
        int itemWidth = Constants.DROPDOWN_ITEM_WIDTH;
        int itemHeight = Constants.DROPDOWN_ITEM_HEIGHT;
        // Rows come from the same wrapping rule layoutGrid uses, so items with spans are counted
        // as they will actually be placed.
        int rows = computeGridRows(items, cols);
        int width = cols * itemWidth + Constants.DROPDOWN_PADDING * 2;
        int height = rows * itemHeight + Constants.DROPDOWN_PADDING * 2;
        return new Dropdown(x, y, width, height, items, onSelect, true, cols);
    }
    
    /**
     * Create a new dropdown.
     */
    private Dropdown(int x, int y, int width, int height, List<DropdownItem> items, Consumer<DropdownItem> onSelect, boolean gridLayout, int cols) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.items = items;
        this.onSelect = onSelect;
        this.gridLayout = gridLayout;
        this.cols = cols;
    }
    
    /**
     * Render the complete dropdown (background + items).
     */
    public void render(class_332 context, int mouseX, int mouseY) {
        class_310 mc = class_310.method_1551();
        // Nothing is drawn, not even the background, until the client's text renderer exists.
        if (mc.field_1772 == null) return;
        
        // Render background
        context.method_25294(x, y, x + width, y + height, Theme.SURFACE_DEEP);

        // Render border
        Theme.border(context, x, y, width, height, Theme.BORDER);
        
        // Render items based on layout type
        if (gridLayout) {
            renderGrid(context, mc, mouseX, mouseY);
        } else {
            renderList(context, mc, mouseX, mouseY);
        }
    }
    
    /**
     * Render items in grid layout.
     */
    private void renderGrid(class_332 context, class_310 mc, int mouseX, int mouseY) {
        int itemWidth = Constants.DROPDOWN_ITEM_WIDTH;
        int itemHeight = Constants.DROPDOWN_ITEM_HEIGHT;
        int startX = x + Constants.DROPDOWN_PADDING;
        int startY = y + Constants.DROPDOWN_PADDING;
        layoutGrid((item, itemX, itemY, itemPixelWidth) -> {
            // Hidden items keep their cell, so the items after them do not shift, but they draw
            // nothing.
            if (!item.isVisible()) return;
            boolean isHovered = mouseX >= itemX && mouseX < itemX + itemPixelWidth && 
                               mouseY >= itemY && mouseY < itemY + itemHeight;
            float scale = item.getTextScale();
            
            String text = item.getFormattedText();
            // Selected text gets a bold prefix unless it already starts with a formatting code; in
            // that case it is left unchanged.
            if (item.isSelected() && !text.startsWith("§")) {
                text = "§l" + text;
            }

            // A spanned item is centred using its scaled text width and then nudged 4 px left; for
            // example, a 40 px cell with 40 px text at 0.75 scale gives (40 - 30) / 2 - 4 = 1 px
            // from the cell's left edge. Single cells use a fixed 4 px inset.
            int textX = item.getColSpan() > 1
                ? itemX + (int) ((itemPixelWidth - (mc.field_1772.method_1727(text) * scale)) / 2.0f) - 4
                : itemX + 4; // Center-ish or Left align

            if (isHovered) {
                if (item.getColSpan() > 1) {
                    // Spanned items highlight only around the text width.
                    int highlightPadX = 8;
                    // The text-width highlight is clamped to the cell, so wide text cannot paint
                    // into neighbouring cells.
                    int highlightX1 = Math.max(itemX, textX - highlightPadX);
                    int highlightX2 = Math.min(itemX + itemPixelWidth, textX + (int) (mc.field_1772.method_1727(text) * scale) + highlightPadX);
                    context.method_25294(highlightX1, itemY, highlightX2, itemY + itemHeight, Theme.SURFACE_HOVER);
                } else {
                    context.method_25294(itemX, itemY, itemX + itemPixelWidth, itemY + itemHeight, Theme.SURFACE_HOVER);
                }
            }

            // The translate comes before the scale, so textX stays a screen position and only the
            // glyphs shrink; popping restores the matrix for later drawing.
            context.method_51448().pushMatrix();
            context.method_51448().translate(textX, itemY + 5);
            context.method_51448().scale(scale, scale);
            
            context.method_51439(mc.field_1772, class_2561.method_43470(text), 0, 0, item.getTextColor(), false);
            context.method_51448().popMatrix();

        }, startX, startY, itemWidth, itemHeight);
    }
    
    /**
     * Render items in list layout.
     */
    private void renderList(class_332 context, class_310 mc, int mouseX, int mouseY) {
        int itemHeight = Constants.DROPDOWN_ITEM_HEIGHT;
        int itemX = x + Constants.DROPDOWN_PADDING;
        int itemY = y + Constants.DROPDOWN_PADDING;
        // Row bounds run from 2 px left of the text to 3 px inside the right edge; handleListClick
        // uses the same bounds, so both must change together.
        int rowLeft = itemX - 2;
        int rowRight = x + width - 3;
        
        for (DropdownItem item : items) {
            boolean isHovered = mouseX >= rowLeft && mouseX < rowRight && 
                               mouseY >= itemY && mouseY < itemY + itemHeight;
            // A selected row is always highlighted and also gets the focused border, whether or
            // not it is hovered.
            boolean isActive = item.isSelected() || isHovered;

            if (isActive) {
                context.method_25294(rowLeft, itemY, rowRight, itemY + itemHeight, Theme.SURFACE_HOVER);
                if (item.isSelected()) {
                    Theme.border(context, rowLeft, itemY, rowRight - rowLeft, itemHeight, Theme.BORDER_FOCUSED);
                }
            }
            
            // List rows are drawn at full size; textScale applies only in grid mode.
            context.method_51439(mc.field_1772, class_2561.method_43470(item.getFormattedText()), itemX, itemY + 4, item.getTextColor(), false);
            
            itemY += itemHeight;
        }
    }
    
    /**
     * Checks if a click is on an item and invokes the callback.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The button argument is not checked, so any mouse button selects an item.
        if (gridLayout) {
            return handleGridClick(mouseX, mouseY);
        } else {
            return handleListClick(mouseX, mouseY);
        }
    }
    
    /**
     * Handle click in grid layout.
     */
    private boolean handleGridClick(double mouseX, double mouseY) {
        int itemWidth = Constants.DROPDOWN_ITEM_WIDTH;
        int itemHeight = Constants.DROPDOWN_ITEM_HEIGHT;
        int startX = x + Constants.DROPDOWN_PADDING;
        int startY = y + Constants.DROPDOWN_PADDING;
        // A one-element array lets the lambda record a hit, and it stops later cells from firing a
        // second callback.
        boolean[] handled = { false };
        layoutGrid((item, itemX, itemY, itemPixelWidth) -> {
            if (handled[0] || !item.isVisible()) return;
            if (mouseX >= itemX && mouseX < itemX + itemPixelWidth &&
                mouseY >= itemY && mouseY < itemY + itemHeight) {
                if (onSelect != null) {
                    onSelect.accept(item);
                }
                handled[0] = true;
            }
        }, startX, startY, itemWidth, itemHeight);
        // True only when a visible cell took the click; clicks in padding or on spacers return
        // false.
        return handled[0];
    }
    
    /**
     * Handle click in list layout.
     */
    private boolean handleListClick(double mouseX, double mouseY) {
        int itemHeight = Constants.DROPDOWN_ITEM_HEIGHT;
        int itemX = x + Constants.DROPDOWN_PADDING;
        int itemY = y + Constants.DROPDOWN_PADDING;
        int rowLeft = itemX - 2;
        int rowRight = x + width - 3;
        
        for (DropdownItem item : items) {
            // Half-open bounds mean a point on the boundary between two rows belongs to the lower
            // row only, so the first match is the only match.
            if (mouseX >= rowLeft && mouseX < rowRight && mouseY >= itemY && mouseY < itemY + itemHeight) {
                if (onSelect != null) {
                    onSelect.accept(item);
                }
                return true;
            }
            itemY += itemHeight;
        }
        
        // False when the click lands in padding or below the last row.
        return false;
    }
    
    /**
     * Check if mouse is hovering over the dropdown.
     */
    public boolean isHovered(double mouseX, double mouseY) {
        // Edges are inclusive here, unlike the half-open item hit tests, so the pixel just past
        // the right or bottom edge still counts as over the dropdown.
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }
    
    /**
     * Update position (useful for relative positioning).
     */
    public void setPosition(int x, int y) {
        // Item positions are recomputed from x and y on every render and click, so they follow the
        // move; width and height stay as the factory set them.
        this.x = x;
        this.y = y;
    }
    
    /**
     * Get X coordinate.
     */
    public int getX() { return x; }
    
    /**
     * Get Y coordinate.
     */
    public int getY() { return y; }
    
    /**
     * Get width.
     */
    public int getWidth() { return width; }
    
    /**
     * Get height.
     */
    public int getHeight() { return height; }

    /**
     * Walks the item list in the exact order that both rendering and click
     * handling should use, including spanned cells and spacer items.
     */
    private void layoutGrid(GridItemConsumer consumer, int startX, int startY, int itemWidth, int itemHeight) {
        int row = 0;
        int col = 0;

        for (DropdownItem item : items) {
            // The span is clamped to the range 1 to cols, so an item wider than the grid fills
            // exactly one whole row.
            int span = Math.max(1, Math.min(cols, item.getColSpan()));
            // If the item does not fit in the columns left on this row, it moves to the next row
            // and leaves a gap. With three columns and spans 1, 1, 2, the third item goes to row
            // 1, column 0.
            if (col + span > cols) {
                row++;
                col = 0;
            }

            int itemX = startX + (col * itemWidth);
            int itemY = startY + (row * itemHeight);
            int itemPixelWidth = span * itemWidth;
            consumer.accept(item, itemX, itemY, itemPixelWidth);

            col += span;
            // Filling a row exactly moves to the next row at once, so an item that fits exactly
            // never triggers the wrap check above.
            if (col >= cols) {
                row++;
                col = 0;
            }
        }
    }

    /**
     * Computes the number of occupied rows using the same spanned layout as
     * rendering/click handling.
     */
    private static int computeGridRows(List<DropdownItem> items, int cols) {
        // With no items the grid has zero rows, so its height is just the padding.
        if (items == null || items.isEmpty()) {
            return 0;
        }

        int rows = 0;
        int col = 0;
        for (DropdownItem item : items) {
            int span = Math.max(1, Math.min(cols, item.getColSpan()));
            if (col + span > cols) {
                rows++;
                col = 0;
            }
            col += span;
            if (col >= cols) {
                rows++;
                col = 0;
            }
        }
        // Full rows are counted as they wrap; this adds the partly filled last row. For three
        // columns and spans 1, 1, 2 the count is one row at the wrap plus one here, giving 2.
        if (col > 0) {
            rows++;
        }
        return rows;
    }
}
