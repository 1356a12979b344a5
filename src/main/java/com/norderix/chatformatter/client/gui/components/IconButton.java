package com.norderix.chatformatter.client.gui.components;

import com.norderix.chatformatter.client.gui.theme.Theme;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

/**
 * Small icon button with hover effect.
 */
@Environment(EnvType.CLIENT)
public class IconButton {
    
    private int x;
    private int y;
    private int width;
    private int height;
    private final IconRenderer iconRenderer;
    private final Runnable onClick;
    
    private final boolean drawChrome;
    private boolean hovered = false;
    
    public IconButton(int x, int y, int width, int height, IconRenderer iconRenderer, Runnable onClick) {
        this(x, y, width, height, iconRenderer, onClick, true);
    }

    /** drawChrome=false skips the beveled chrome (for embedding inside custom UI). */
    public IconButton(int x, int y, int width, int height, IconRenderer iconRenderer, Runnable onClick, boolean drawChrome) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.iconRenderer = iconRenderer;
        this.onClick = onClick;
        this.drawChrome = drawChrome;
    }
    
    /**
     * Update button position (useful when positioned relative to other elements).
     */
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void render(class_332 context, int mouseX, int mouseY) {
        // The hover state is cached during render so the chrome colors and the icon callback use
        // the same value for that frame.
        hovered = isHovered(mouseX, mouseY);

        // Chrome: vertical gradient, bevel highlight, accent underline
        if (drawChrome) {
            int topColor = hovered ? Theme.SURFACE_HOVER : Theme.SURFACE_RAISED;
            int bottomColor = hovered ? Theme.SURFACE_RAISED : Theme.SURFACE;
            Theme.verticalGradient(context, x, y, x + width, y + height, topColor, bottomColor);

            // 1px inner top highlight (engraved look)
            context.method_25294(x + 1, y + 1, x + width - 1, y + 2, Theme.BEVEL_HIGHLIGHT);

            // Accent hairline under the button
            int accentColor = hovered ? Theme.ACCENT : Theme.ACCENT_SOFT;
            // The accent line is the bottom pixel row of the button, inside its height.
            context.method_25294(x, y + height - 1, x + width, y + height, accentColor);

            // The border is drawn after the fill and the highlight so it stays on top of them.
            Theme.border(context, x, y, width, height,
                hovered ? Theme.BORDER_FOCUSED : Theme.BORDER);
        }

        // Render icon
        if (iconRenderer != null) {
            // The icon is drawn even when drawChrome is false, so embedded buttons show only the
            // icon.
            iconRenderer.draw(context, x, y, width, height, hovered);
        }
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The mouse button is not checked, so any button triggers onClick. The hit box has
        // inclusive edges, so it is width+1 by height+1 pixels.
        if (isHovered(mouseX, mouseY) && onClick != null) {
            // The click is reported as handled only when a callback exists, so a hover over a
            // button without a callback lets the click pass through.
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

    @FunctionalInterface
    @Environment(EnvType.CLIENT)
    public interface IconRenderer {
        /**
         * Draw the icon inside the given button bounds.
         * @param hovered true if the button is currently under the cursor
         */
        void draw(class_332 context, int x, int y, int width, int height, boolean hovered);
    }
}
