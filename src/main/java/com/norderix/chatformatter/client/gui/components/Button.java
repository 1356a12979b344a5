package com.norderix.chatformatter.client.gui.components;

import com.norderix.chatformatter.client.gui.theme.Theme;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Text button with the same chrome as {@link IconButton}; the label may carry § codes.
 */
@Environment(EnvType.CLIENT)
public class Button {

    private int x;
    private int y;
    private int width;
    private int height;
    private String text;
    private final Runnable onClick;

    public Button(int x, int y, int width, int height, String text, Runnable onClick) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.text = text;
        this.onClick = onClick;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void render(class_332 context, int mouseX, int mouseY) {
        boolean hovered = isHovered(mouseX, mouseY);

        int topColor = hovered ? Theme.SURFACE_HOVER : Theme.SURFACE_RAISED;
        int bottomColor = hovered ? Theme.SURFACE_RAISED : Theme.SURFACE;
        Theme.verticalGradient(context, x, y, x + width, y + height, topColor, bottomColor);
        context.method_25294(x + 1, y + 1, x + width - 1, y + 2, Theme.BEVEL_HIGHLIGHT);
        context.method_25294(x, y + height - 1, x + width, y + height, hovered ? Theme.ACCENT : Theme.ACCENT_SOFT);
        Theme.border(context, x, y, width, height, hovered ? Theme.BORDER_FOCUSED : Theme.BORDER);

        class_310 mc = class_310.method_1551();
        if (mc.field_1772 == null || text == null) return;
        // The label is centred on the measured width, which leaves § codes out.
        int textX = x + (width - mc.field_1772.method_1727(text)) / 2;
        int textY = y + (height - mc.field_1772.field_2000) / 2 + 1;
        context.method_51433(mc.field_1772, text, textX, textY, Theme.TEXT_PRIMARY, false);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Same rule as IconButton: any mouse button inside the inclusive bounds runs the action.
        if (isHovered(mouseX, mouseY) && onClick != null) {
            onClick.run();
            return true;
        }
        return false;
    }

    public boolean isHovered(double mouseX, double mouseY) {
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
