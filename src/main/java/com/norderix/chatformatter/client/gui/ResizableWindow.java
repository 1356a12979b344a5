package com.norderix.chatformatter.client.gui;

import com.norderix.chatformatter.ConfigManager;
import com.norderix.chatformatter.client.gui.theme.Theme;
import com.norderix.chatformatter.client.gui.util.UIScale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * A resizable, themed floating window: drop shadow, gradient body, title bar
 * (message icon + title + small credit line), focus accent border and a
 * dotted resize grip.
 *
 * <p>Drag, resize and shift-drag scaling are mouse-only gestures; the window
 * is clamped to the screen margins so every corner stays reachable.
 */
@Environment(EnvType.CLIENT)
public class ResizableWindow {

    private int x, y;
    private int width, height;
    private int minWidth, minHeight;
    private boolean dragging = false;
    private boolean resizing = false;
    private boolean scaling = false;
    private int dragOffsetX, dragOffsetY;
    private String title;
    private boolean visible = true;
    private boolean focused = false;
    /** Default size used by the double-click-to-reset gesture. */
    private final int defaultWidth;
    private final int defaultHeight;

    private static final int RESIZE_BORDER = 16;
    private static final int TITLE_BAR_HEIGHT = 35;
    private static final int DRAG_HITBOX_EXTRA = 8; // drag grip is slightly larger than the visible titlebar
    /** Gap kept between the window and the screen edges. */
    private static final int SCREEN_MARGIN = 8;
    /** Below this title-text width, skip rendering the title instead of showing a stub. */
    private static final int TITLE_TEXT_MIN_WIDTH = 20;

    private static final String TITLE_SUBTITLE = "ᴍᴀᴅᴇ ʙʏ ꜱᴋʏʟᴀʀᴋ";
    private static final int TITLE_SUBTITLE_COLOR = 0xFF4C4C4C;
    private static final int RESIZE_GRIP = 0x60FFFFFF;

    /** Message icon drawn left of the title. */
    private static final class_2960 MESSAGE_MIRROR_TEXTURE =
            class_2960.method_60655("lotc-message-mirror", "textures/gui/message-mirror.png");

    // Config management
    private static ChatFormatterConfig config;

    public ResizableWindow(String title, int x, int y, int width, int height) {
        this.title = title;
        this.minWidth = 300;
        this.minHeight = 200;
        this.defaultWidth = width;
        this.defaultHeight = height;
        loadConfig();
        // A stored coordinate of -1 means no saved position, so the caller's value is used. A
        // saved position of exactly -1 is therefore never restored.
        x = config.windowX != -1 ? config.windowX : x;
        y = config.windowY != -1 ? config.windowY : y;
        // A stored size of zero or less counts as unset and falls back to the passed-in default.
        int w = config.windowWidth > 0 ? config.windowWidth : width;
        int h = config.windowHeight > 0 ? config.windowHeight : height;
        // contentScale is assigned here, before clampPosition runs below, because clamping uses
        // the scaled size. Field initialisers run before this body, so the later declaration does
        // not reset it.
        contentScale = UIScale.clamp(config.windowScale);
        class_310 mc = class_310.method_1551();
        int maxW = mc.method_22683().method_4486() - SCREEN_MARGIN * 2;
        int maxH = mc.method_22683().method_4502() - SCREEN_MARGIN * 2;
        // Min is applied after max, so minWidth wins when the screen is narrower than the minimum.
        // The window may then exceed the margins, which clampPosition allows.
        this.width = Math.max(Math.min(w, maxW), minWidth);
        this.height = Math.max(Math.min(h, maxH), minHeight);
        this.x = x;
        this.y = y;
        clampPosition();
    }

    /** On-screen width of the window after applying the content scale. */
    private int effectiveWidth() {
        // Example: width 300 at scale 1.5 gives 450 on-screen pixels. The floor of 1 keeps the
        // clamp range sane for tiny scales.
        return Math.max(1, Math.round(width * contentScale));
    }

    /** On-screen height of the window after applying the content scale. */
    private int effectiveHeight() {
        return Math.max(1, Math.round(height * contentScale));
    }

    /**
     * Clamps the window so it stays within the screen margins, honouring the
     * current screen size and content scale. A window larger than the screen
     * may slide between both margins so every corner is still reachable via
     * dragging.
     */
    private void clampPosition() {
        class_310 mc = class_310.method_1551();
        int scaledW = mc.method_22683().method_4486();
        int scaledH = mc.method_22683().method_4502();
        int effW = effectiveWidth();
        int effH = effectiveHeight();

        int minX, maxX, minY, maxY;
        if (effW + SCREEN_MARGIN * 2 <= scaledW) {
            minX = SCREEN_MARGIN;
            maxX = scaledW - effW - SCREEN_MARGIN;
        } else {
            // Window too wide for the margins: allow sliding between both edges.
            minX = scaledW - effW - SCREEN_MARGIN;
            maxX = SCREEN_MARGIN;
        }
        if (effH + SCREEN_MARGIN * 2 <= scaledH) {
            minY = SCREEN_MARGIN;
            maxY = scaledH - effH - SCREEN_MARGIN;
        } else {
            minY = scaledH - effH - SCREEN_MARGIN;
            maxY = SCREEN_MARGIN;
        }

        // Max is applied last, so if the ranges ever invert, the lower bound wins.
        x = Math.max(minX, Math.min(x, maxX));
        y = Math.max(minY, Math.min(y, maxY));
    }

    public void render(class_332 context, int mouseX, int mouseY, float delta) {
        if (!visible) return;
        class_310 mc = class_310.method_1551();

        // Floating shadow, then body + title bar.
        Theme.dropShadow(context, x, this.y, width, height);
        // The body gradient starts below the title bar, so the title bar gradient drawn next does
        // not overlap it and each band keeps its own colours.
        Theme.verticalGradient(context, x, this.y + TITLE_BAR_HEIGHT, x + width, this.y + height,
            Theme.CONTENT_TOP, Theme.CONTENT_BOTTOM);
        Theme.verticalGradient(context, x, this.y, x + width, this.y + TITLE_BAR_HEIGHT,
            Theme.TITLE_BAR_TOP, Theme.TITLE_BAR_BOTTOM);
        // Accent underline on the title bar.
        context.method_25294(x, this.y + TITLE_BAR_HEIGHT - 1, x + width, this.y + TITLE_BAR_HEIGHT, Theme.ACCENT_SOFT);

        // Message icon + title text, vertically centred on the title bar.
        final int iconSize = 16;
        int iconX = x + 10;
        int iconY = this.y + (TITLE_BAR_HEIGHT - iconSize) / 2;
        context.method_25290(class_10799.field_56883, MESSAGE_MIRROR_TEXTURE, iconX, iconY, 0f, 0f, iconSize, iconSize, 16, 16);
        if (mc.field_1772 != null) {
            int textX = iconX + iconSize + 6;
            // Right-align clearance: any region reserved by a caller (e.g. a close
            // button stack) is subtracted from the available width, and the title
            // is truncated with an ellipsis so long titles don't slide under it.
            int titleRightLimit = x + width - reservedTitleBarRight;
            int titleAvail = titleRightLimit - textX;
            String displayTitle = fitTitleToWidth(mc, title, titleAvail);
            if (displayTitle != null) {
                // This centres the font line height inside the 35-pixel title bar, then shifts it
                // up one pixel so the shrunken credit line drawn below it still fits inside the
                // bar.
                int titleY = this.y + (TITLE_BAR_HEIGHT - mc.field_1772.field_2000) / 2 - 1;
                context.method_51433(mc.field_1772, displayTitle, textX, titleY, Theme.TEXT_PRIMARY, false);
                // Small credit underneath the title, shrunk via the matrix stack.
                context.method_51448().pushMatrix();
                // The credit line is drawn at local origin (0, 0) after this translate. Its
                // on-screen position comes only from the matrix, directly under the title text.
                context.method_51448().translate(textX, titleY + mc.field_1772.field_2000);
                final float scale = 0.6f;
                context.method_51448().scale(scale, scale);
                context.method_51433(mc.field_1772, TITLE_SUBTITLE, 0, 0, TITLE_SUBTITLE_COLOR, false);
                context.method_51448().popMatrix();
            }
        }

        drawResizeGrip(context);

        // Highlight bevel + crisp border (brighter when focused, with a soft glow).
        Theme.innerBevel(context, x, this.y, width, height);
        int border = focused ? Theme.BORDER_FOCUSED : Theme.BORDER;
        Theme.border(context, x, this.y, width, height, border);
        if (focused) {
            Theme.border(context, x - 1, this.y - 1, width + 2, height + 2, Theme.ACCENT_SOFT);
        }
    }

    /**
     * Returns the title text that will actually render inside the title-bar
     * region for the given available width.
     *
     * <p>Returns the original title when it fits, an ellipsised version when it
     * doesn't, or {@code null} when the available space is too small to render
     * anything meaningful (callers should skip drawing in that case to avoid
     * stubs that look like glitches).
     *
     * <p>Measurement uses the text renderer's width so the truncation matches
     * the actual glyph widths, not an average. Ellipsis is the single-codepoint
     * {@code U+2026}.
     */
    private static String fitTitleToWidth(class_310 mc, String fullTitle, int availableWidth) {
        // A null result tells render to skip the title and credit line entirely.
        if (fullTitle == null || fullTitle.isEmpty() || availableWidth <= 0) return null;
        if (availableWidth < TITLE_TEXT_MIN_WIDTH) return null;
        if (mc.field_1772.method_1727(fullTitle) <= availableWidth) return fullTitle;

        final String ellipsis = "…";
        int ellipsisWidth = mc.field_1772.method_1727(ellipsis);
        // The budget only rejects space too small for the ellipsis. Each candidate below is
        // measured whole, including the ellipsis, because glyph widths do not simply add up.
        int budget = availableWidth - ellipsisWidth;
        if (budget <= 0) return null;

        // Walk back one char at a time until the prefix + ellipsis fits.
        for (int len = fullTitle.length() - 1; len > 0; len--) {
            String candidate = fullTitle.substring(0, len) + ellipsis;
            if (mc.field_1772.method_1727(candidate) <= availableWidth) {
                return candidate;
            }
        }
        // Even one char + ellipsis doesn't fit — render nothing rather than a stub.
        return null;
    }

    /** Dotted resize grip in the bottom-right corner. */
    private void drawResizeGrip(class_332 context) {
        int gx = x + width - 4;
        int gy = y + height - 4;
        for (int i = 0; i < 3; i++) {
            // Dots sit 0, 3 and 6 pixels in from the corner point, which is itself 4 pixels inside
            // the bottom-right edge.
            int along = i * 3;
            // One dot along the bottom edge, one along the right edge.
            context.method_25294(gx - along - 1, gy - 1, gx - along, gy, RESIZE_GRIP);
            context.method_25294(gx - 1, gy - along - 1, gx, gy - along, RESIZE_GRIP);
        }
    }

    public boolean mouseClicked(double screenMouseX, double screenMouseY, int button, boolean doubled) {
        if (!visible || button != 0) return false;

        // Hit-test in LOCAL coords so the resize/drag zones line up with what's drawn.
        int lx = (int) UIScale.toLocalX(screenMouseX, contentScale, x);
        int ly = (int) UIScale.toLocalY(screenMouseY, contentScale, y);

        if (lx >= x && lx <= x + width && ly >= y && ly <= y + height) {
            focused = true;

            boolean onGrip = (lx >= x + width - RESIZE_BORDER) && (ly >= y + height - RESIZE_BORDER);
            // A double-click on the grip resets size and scale. It is checked before a new resize
            // or scale gesture could start.
            if (onGrip && doubled) {
                resetToDefaults();
                return true;
            }
            if (onGrip) {
                if (UIScale.isShiftDown()) {
                    // Shift + corner-drag scales the whole window content (driven by distance from the window origin).
                    scaling = true;
                    // The anchor is measured in screen space from the window origin. Later drag
                    // distances are compared against it to derive the new scale.
                    scaleAnchorDistance = UIScale.distance(screenMouseX, screenMouseY, x, y);
                    scaleAnchorScale = contentScale;
                } else {
                    resizing = true;
                }
                return true;
            }

            // The title bar plus a little extra acts as the drag handle.
            if (ly >= y && ly <= y + TITLE_BAR_HEIGHT + DRAG_HITBOX_EXTRA) {
                dragging = true;
                dragOffsetX = (int) (screenMouseX - x);
                dragOffsetY = (int) (screenMouseY - y);
                return true;
            }
            // Clicks anywhere inside the window are consumed even when they start no gesture, so
            // they do not fall through to what lies behind.
            return true;
        }
        focused = false;
        return false;
    }

    /** Restores the default size (at 100% scale) and snaps the window on-screen. */
    public void resetToDefaults() {
        class_310 mc = class_310.method_1551();
        int maxW = mc.method_22683().method_4486() - SCREEN_MARGIN * 2;
        int maxH = mc.method_22683().method_4502() - SCREEN_MARGIN * 2;
        width = Math.max(minWidth, Math.min(defaultWidth, maxW));
        height = Math.max(minHeight, Math.min(defaultHeight, maxH));
        contentScale = 1.0f;
        clampPosition();
        savePosition();
        saveSize();
        saveScale();
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) {
            if (dragging) savePosition();
            // Position is saved too, because clampPosition during the resize may have moved the
            // window.
            if (resizing) { savePosition(); saveSize(); }
            // Scaling is not clamped while dragging, only here. A larger scale grows the on-screen
            // size, so the position must be re-clamped before it is saved.
            if (scaling) { clampPosition(); savePosition(); saveScale(); }
            dragging = false;
            resizing = false;
            scaling = false;
        }
        return false;
    }

    public boolean mouseDragged(double screenMouseX, double screenMouseY, int button, double deltaX, double deltaY) {
        if (!visible) return false;

        class_310 mc = class_310.method_1551();
        int maxW = mc.method_22683().method_4486() - SCREEN_MARGIN * 2;
        int maxH = mc.method_22683().method_4502() - SCREEN_MARGIN * 2;

        if (dragging) {
            // Follow the cursor, then clamp back within the screen margins.
            x = (int) screenMouseX - dragOffsetX;
            y = (int) screenMouseY - dragOffsetY;
            clampPosition();
            return true;
        } else if (resizing) {
            int lx = (int) UIScale.toLocalX(screenMouseX, contentScale, x);
            int ly = (int) UIScale.toLocalY(screenMouseY, contentScale, y);
            // The new width is the local cursor offset from the origin, capped to the screen and
            // then floored at the minimum.
            width = Math.max(minWidth, Math.min(lx - x, maxW));
            height = Math.max(minHeight, Math.min(ly - y, maxH));
            clampPosition();
            return true;
        } else if (scaling) {
            double d = UIScale.distance(screenMouseX, screenMouseY, x, y);
            // Only the scale changes during the gesture. Width and height stay in unscaled units.
            contentScale = UIScale.scaleFromDragDistance(scaleAnchorDistance, d, scaleAnchorScale);
            return true;
        }
        return false;
    }

    /**
     * Like mouseClicked, this converts to local coordinates first, so the scaled window counts.
     */
    public boolean isMouseOver(double screenMouseX, double screenMouseY) {
        double mouseX = UIScale.toLocalX(screenMouseX, contentScale, x);
        double mouseY = UIScale.toLocalY(screenMouseY, contentScale, y);
        return visible && mouseX >= x && mouseX <= x + width &&
               mouseY >= y && mouseY <= y + height;
    }

    // Getters and setters
    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getContentX() { return x; }
    /**
     * The content area starts under the title bar and spans the full unscaled width.
     */
    public int getContentY() { return y + TITLE_BAR_HEIGHT; }
    public int getContentWidth() { return width; }
    public int getContentHeight() { return height - TITLE_BAR_HEIGHT; }
    public boolean isVisible() { return visible; }
    public boolean isFocused() { return focused; }
    public float getContentScale() { return contentScale; }

    private float contentScale = 1.0f;
    /** Scale gesture anchor: the cursor distance from origin when the shift-drag began. */
    private double scaleAnchorDistance = 0;
    private float scaleAnchorScale = 1.0f;

    /**
     * Width in pixels reserved on the right side of the title bar — e.g. for a
     * close-button stack. The window subtracts this from the available title
     * width, so long titles ellipsise before they slide under the buttons.
     *
     * <p>Values are picked up on the next {@link #render}. Default {@code 0}
     * (no reservation).
     */
    private int reservedTitleBarRight = 0;

    public void setVisible(boolean visible) { this.visible = visible; }
    public void setFocused(boolean focused) { this.focused = focused; }
    public void setTitle(String title) { this.title = title; }

    /**
     * Sets the minimum window size, capped to the available screen space.
     * After updating the minimum, the current width and height are re-clamped
     * to it.
     */
    public void setMinimumSize(int minWidth, int minHeight) {
        class_310 mc = class_310.method_1551();
        int maxW = mc.method_22683().method_4486() - SCREEN_MARGIN * 2;
        int maxH = mc.method_22683().method_4502() - SCREEN_MARGIN * 2;
        // The minimum can never exceed the available screen space.
        this.minWidth = Math.max(1, Math.min(minWidth, maxW));
        this.minHeight = Math.max(1, Math.min(minHeight, maxH));
        // Only growing is needed here, because the width already respected the old maximum.
        if (width < this.minWidth) width = this.minWidth;
        if (height < this.minHeight) height = this.minHeight;
        clampPosition();
    }

    /**
     * Reserves room on the title bar's right edge for buttons or controls drawn
     * by a caller, so the title text gets truncated with an ellipsis instead
     * of overdrawing them.
     *
     * @param pixels right-side clearance to leave free of title text
     */
    public void setReservedTitleBarRight(int pixels) {
        // Negative values are treated as no reservation.
        this.reservedTitleBarRight = Math.max(0, pixels);
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        clampPosition();
        // Every programmatic move is written to the config immediately, unlike a mouse drag, which
        // saves only on release.
        savePosition();
    }

    public void setSize(int width, int height) {
        class_310 mc = class_310.method_1551();
        int maxW = mc.method_22683().method_4486() - SCREEN_MARGIN * 2;
        int maxH = mc.method_22683().method_4502() - SCREEN_MARGIN * 2;
        this.width = Math.max(minWidth, Math.min(width, maxW));
        this.height = Math.max(minHeight, Math.min(height, maxH));
        clampPosition();
        savePosition();
        saveSize();
    }

    // Config management
    public static ChatFormatterConfig getConfig() {
        // This loads the config lazily for callers that use it before any window is constructed.
        if (config == null) {
            loadConfig();
        }
        return config;
    }

    private static void loadConfig() {
        // The constructor reloads the config each time, so every window shares the current
        // ConfigManager instance.
        config = ConfigManager.getConfig();
    }

    /**
     * Each save writes the whole config through ConfigManager. resetToDefaults therefore saves
     * three times.
     */
    private void savePosition() {
        config.windowX = x;
        config.windowY = y;
        saveConfig();
    }

    private void saveSize() {
        config.windowWidth = width;
        config.windowHeight = height;
        saveConfig();
    }

    private void saveScale() {
        config.windowScale = contentScale;
        saveConfig();
    }

    public static void saveConfig() {
        ConfigManager.saveConfig();
    }
}
