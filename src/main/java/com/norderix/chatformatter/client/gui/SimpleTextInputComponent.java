/*
 * A single-line text field for a client screen that keeps its own text, caret and selection, and
 * draws a bordered box with a horizontally scrolled slice of the text. The owning screen passes
 * render, mouse and key events to it, and each handler returns whether it used the event.
 * keyPressed handles editing, caret and clipboard keys and leaves printable input to charTyped.
 * All handlers share text, cursorPosition and the selectionStart/selectionEnd pair, where -1 means
 * unset and selectionStart is the fixed anchor. Typing, paste and setText cap the text at
 * maxLength, and most edits then clear the selection.
 */
package com.norderix.chatformatter.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.lwjgl.glfw.GLFW;

/**
 * Marked client-only, matching its use of client rendering and window classes.
 */
@Environment(EnvType.CLIENT)
public class SimpleTextInputComponent {

    // Text field properties
    private int x;
    private int y;
    private int width;
    private int height;
    private String text = "";
    /**
     * Caret index into text, from 0 to text.length() inclusive; the substring calls in rendering
     * and editing rely on it staying in that range.
     */
    private int cursorPosition = 0;
    /**
     * Anchor of the selection, or -1 when none; a click, the first shifted move or selectAll sets
     * it, and it stays put while the other end moves.
     */
    private int selectionStart = -1;
    /**
     * Moving end of the selection, or -1; a click leaves it at -1, so nothing is selected until a
     * drag or a shifted key sets it.
     */
    private int selectionEnd = -1;
    private boolean focused = false;
    private String placeholder = "";
    /**
     * Extra vertical shift added after the text is centred; set by setTextYOffset.
     */
    private int textYOffset = 0;
    /**
     * Character cap used by typing, paste, setText and setMaxLength.
     */
    private int maxLength = 36;

    // Colors
    private static final int BACKGROUND_COLOR = 0xFF202020;
    private static final int BORDER_COLOR = 0xFF606060;
    private static final int TEXT_COLOR = 0xFFE0E0E0;
    private static final int PLACEHOLDER_COLOR = 0xFF808080;
    private static final int SELECTION_COLOR = 0x8000A0FF;

    /**
     * Starts unfocused, with empty text, the caret at 0 and no selection, so the placeholder shows
     * until the field gains focus or text.
     */
    public SimpleTextInputComponent(int x, int y, int width, int height, String placeholder) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.placeholder = placeholder;
    }

    /**
     * Draws the fills first and the text on top each frame; every on-screen x position is textX
     * plus method_1727 of a slice that begins at visibleStart.
     */
    public void render(class_332 context, int mouseX, int mouseY, float delta) {
        // Draw background
        context.method_25294(x, y, x + width, y + height, BACKGROUND_COLOR);

        // Draw border
        context.method_25294(x, y, x + width, y + 1, BORDER_COLOR); // top
        context.method_25294(x, y + height - 1, x + width, y + height, BORDER_COLOR); // bottom
        context.method_25294(x, y, x + 1, y + height, BORDER_COLOR); // left
        context.method_25294(x + width - 1, y, x + width, y + height, BORDER_COLOR); // right

        // Draw text (font height is 9)
        class_310 mc = class_310.method_1551();
        int textX = x + 5;
        // Centres a 9-pixel line: with height 20 the text starts at y + 5, and textYOffset is
        // added after that.
        int textY = y + (height - 9) / 2 + textYOffset;

        // Draw placeholder or text
        if (text.isEmpty() && !focused) {
            // The placeholder shows only when the field is empty and unfocused, so a focused empty
            // field shows the blinking caret instead.
            context.method_51433(mc.field_1772, placeholder, textX, textY, PLACEHOLDER_COLOR, false);
        } else {
            // Calculate visible portion of text
            int maxWidth = Math.max(1, width - 10);
            int[] textRange = visibleTextRange(mc, maxWidth);
            int visibleStart = textRange[0];
            int visibleEnd = textRange[1];
            // visibleTextRange returns start <= end within text, so this substring cannot throw.
            String visibleText = text.substring(visibleStart, visibleEnd);

            // Draw selection if any
            if (hasSelection()) {
                // A selection can run either way (dragging left gives end < start), so its ends
                // are ordered here.
                int selectionStartX = Math.min(selectionStart, selectionEnd);
                int selectionEndX = Math.max(selectionStart, selectionEnd);

                // Only draw if visible
                if (selectionStartX < visibleEnd && selectionEndX > visibleStart) {
                    // The selected span is clipped to the visible window; for example, a selection
                    // of 2..9 with a window of 4..8 shades only 4..8.
                    int startX = Math.max(selectionStartX, visibleStart);
                    int endX = Math.min(selectionEndX, visibleEnd);

                    // Calculate x-positions within visible text
                    int startPixelX = textX + mc.field_1772.method_1727(text.substring(visibleStart, startX));
                    int endPixelX = textX + mc.field_1772.method_1727(text.substring(visibleStart, endX));

                    // Draw selection
                    context.method_25294(startPixelX, textY - 1, endPixelX, textY + 9,
                            SELECTION_COLOR);
                }
            }

            // Draw text
            context.method_51433(mc.field_1772, visibleText, textX, textY, TEXT_COLOR, false);

            // Draw cursor if focused
            if (focused && System.currentTimeMillis() / 500 % 2 == 0) {
                // The millisecond clock divided by 500 shows the caret for half a second and hides
                // it for the next half. The caret is clamped into the window, so a caret outside
                // it is drawn at the nearest edge.
                int cursorX = Math.max(visibleStart, Math.min(cursorPosition, visibleEnd));
                int pixelX = textX + mc.field_1772.method_1727(text.substring(visibleStart, cursorX));
                context.method_25294(pixelX, textY - 1, pixelX + 1, textY + 9, 0xFFFFFFFF);
            }
        }
    }

    /**
     * Every click sets focus, so a click outside unfocuses the field and returns false. The bounds
     * include all four edges.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        boolean clickedInside = mouseX >= x && mouseX <= x + width &&
                mouseY >= y && mouseY <= y + height;

        setFocused(clickedInside);

        if (clickedInside) {
            // Calculate cursor position from click
            int clickPosition = (int)mouseX - x - 5;

            // Convert pixel position to character position
            int bestPos = 0;
            int bestDist = Integer.MAX_VALUE;

            class_310 mc = class_310.method_1551();

            // Picks the boundary whose prefix width is nearest the click. With 6-pixel glyphs and
            // a click 14 pixels in, the widths are 0, 6, 12, 18 and the distances 14, 8, 2, 4, so
            // index 2 wins. The strict < keeps the earlier index on a tie.
            for (int i = 0; i <= text.length(); i++) {
                int width = mc.field_1772.method_1727(text.substring(0, i));
                int dist = Math.abs(width - clickPosition);
                if (dist < bestDist) {
                    bestDist = dist;
                    bestPos = i;
                }
            }

            cursorPosition = bestPos;
            clearSelection();
            // Sets only the anchor; selectionEnd stays -1, so hasSelection is false until
            // mouseDragged supplies the other end.
            selectionStart = cursorPosition;
        }

        return clickedInside;
    }

    /**
     * While focused, dragging with button 0 repeats the click's nearest-boundary search and moves
     * both the caret and selectionEnd. The anchor set by mouseClicked is left in place.
     */
    public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (focused && button == 0) {
            // Extend selection to mouse position
            int clickPosition = (int)mouseX - x - 5;

            // Convert pixel position to character position
            class_310 mc = class_310.method_1551();
            int bestPos = 0;
            int bestDist = Integer.MAX_VALUE;

            for (int i = 0; i <= text.length(); i++) {
                int width = mc.field_1772.method_1727(text.substring(0, i));
                int dist = Math.abs(width - clickPosition);
                if (dist < bestDist) {
                    bestDist = dist;
                    bestPos = i;
                }
            }

            cursorPosition = bestPos;
            selectionEnd = bestPos;
            return true;
        }

        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Releasing the mouse is not handled
        return false;
    }

    /**
     * Returns false only when unfocused. Otherwise every key, handled or not, is reported as used,
     * including printable keys whose characters arrive later through charTyped.
     */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!focused) {
            return false;
        }

        // Shift extends the selection for caret keys; Ctrl is checked only after the edit and
        // caret keys, so those keys ignore it.
        boolean shiftHeld = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;

        // Handle special keys
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            // With a selection, Backspace removes the whole span instead of one character.
            if (hasSelection()) {
                deleteSelection();
            } else if (cursorPosition > 0) {
                // Removes the character before the cursor; both bounds are in range because
                // cursorPosition > 0 is checked first. A deletion selects nothing, even with Shift,
                // since an anchor at the old position may now lie past the end of the text.
                text = text.substring(0, cursorPosition - 1) + text.substring(cursorPosition);
                cursorPosition--;
                clearSelection();
            }
            return true;
        } else if (keyCode == GLFW.GLFW_KEY_DELETE) {
            if (hasSelection()) {
                deleteSelection();
            } else if (cursorPosition < text.length()) {
                // The caret stays where it is, because the text after it shifts left onto it.
                text = text.substring(0, cursorPosition) + text.substring(cursorPosition + 1);
                // With equal positions, this clears the selection when Shift is up. With Shift
                // held it only sets selectionEnd (and the anchor, if unset) to the caret.
                updateSelection(cursorPosition, cursorPosition, shiftHeld);
            }
            return true;
        } else if (keyCode == GLFW.GLFW_KEY_LEFT) {
            int oldPos = cursorPosition;
            // Clamped at 0 here and at text.length() for Right, so a move at an edge leaves the
            // caret where it is but still updates the selection.
            cursorPosition = Math.max(0, cursorPosition - 1);
            // oldPos becomes the anchor when a shifted move starts a selection; for example, caret
            // 5 and Shift+Left twice give anchor 5 and end 3.
            updateSelection(oldPos, cursorPosition, shiftHeld);
            return true;
        } else if (keyCode == GLFW.GLFW_KEY_RIGHT) {
            int oldPos = cursorPosition;
            cursorPosition = Math.min(text.length(), cursorPosition + 1);
            updateSelection(oldPos, cursorPosition, shiftHeld);
            return true;
        } else if (keyCode == GLFW.GLFW_KEY_HOME) {
            int oldPos = cursorPosition;
            cursorPosition = 0;
            updateSelection(oldPos, cursorPosition, shiftHeld);
            return true;
        } else if (keyCode == GLFW.GLFW_KEY_END) {
            int oldPos = cursorPosition;
            cursorPosition = text.length();
            updateSelection(oldPos, cursorPosition, shiftHeld);
            return true;
        }

        // Handle CTRL+key
        boolean ctrlHeld = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
        if (ctrlHeld) {
            class_310 mc = class_310.method_1551();

            switch (keyCode) {
                case GLFW.GLFW_KEY_A:
                    selectAll();
                    return true;
                case GLFW.GLFW_KEY_C:
                    // Copies the selected span, or the whole text when nothing is selected.
                    // Nothing is copied when the field is empty or method_22683 returns null.
                    if (mc.method_22683() != null && !text.isEmpty()) {
                        String toCopy = hasSelection() ?
                                text.substring(Math.min(selectionStart, selectionEnd),
                                        Math.max(selectionStart, selectionEnd)) : text;
                        GLFW.glfwSetClipboardString(mc.method_22683().method_4490(), toCopy);
                    }
                    return true;
                case GLFW.GLFW_KEY_V:
                    if (mc.method_22683() != null) {
                        // glfwGetClipboardString can return null, which the check below handles.
                        String clipboardText = GLFW.glfwGetClipboardString(mc.method_22683().method_4490());
                        if (clipboardText != null && !clipboardText.isEmpty()) {
                            // Clean it up
                            clipboardText = clipboardText.replace("\r", "").replace("\n", " ");

                            // The selection is removed first, so the room counted below includes
                            // the freed characters and the paste lands where the selection began.
                            if (hasSelection()) {
                                deleteSelection();
                            }

                            // Respect max length
                            int remaining = maxLength - text.length();
                            // Room left under maxLength: with 30 of 36 used, 6 remain, so a
                            // 10-character paste keeps only its first 6.
                            if (remaining <= 0) return true;

                            if (clipboardText.length() > remaining) {
                                clipboardText = clipboardText.substring(0, remaining);
                            }

                            // Insert at cursor
                            text = text.substring(0, cursorPosition) + clipboardText + text.substring(cursorPosition);
                            // The caret moves past the inserted text, for example from 4 to 10
                            // after a 6-character paste.
                            cursorPosition += clipboardText.length();
                            clearSelection();
                        }
                    }
                    return true;
                case GLFW.GLFW_KEY_X:
                    // Works like copy, but without a selection the whole text is copied and then
                    // cleared.
                    if (mc.method_22683() != null && !text.isEmpty()) {
                        String toCut = hasSelection() ?
                                text.substring(Math.min(selectionStart, selectionEnd),
                                        Math.max(selectionStart, selectionEnd)) : text;
                        GLFW.glfwSetClipboardString(mc.method_22683().method_4490(), toCut);
                        if (hasSelection()) {
                            deleteSelection();
                        } else {
                            text = "";
                            cursorPosition = 0;
                        }
                    }
                    return true;
            }
        }

        // Regular character input is handled by charTyped
        return true;
    }

    /**
     * Counts the length left after removing any selected span, so typing over a selection can
     * replace it at the limit. With 36 of 36 and 3 selected the count is 33 and the character
     * replaces them; with no selection the character is dropped but still reported as used.
     */
    public boolean charTyped(char chr, int modifiers) {
        if (!focused) {
            return false;
        }

        // Check length limit
        int potentialLength = text.length() - (hasSelection() ?
                Math.abs(selectionEnd - selectionStart) : 0);

        if (potentialLength >= maxLength) {
            return true;
        }

        // Delete selection if any
        if (hasSelection()) {
            deleteSelection();
        }

        // Insert character at cursor
        text = text.substring(0, cursorPosition) + chr + text.substring(cursorPosition);
        cursorPosition++;
        clearSelection();

        return true;
    }


    public String getText() {
        return text;
    }

    /**
     * Truncates to maxLength before storing; a 40-character value with a cap of 36 keeps the first
     * 36.
     */
    public void setText(String text) {
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
        }

        this.text = text;
        // The cursor is clamped; the selection is dropped, as its bounds may lie past the new text.
        this.cursorPosition = Math.min(cursorPosition, text.length());
        clearSelection();
    }


    /**
     * Puts the caret after the last character, since setText otherwise keeps the old caret index
     * (clamped).
     */
    public void setCursorToEnd() {
        this.cursorPosition = text.length();
        clearSelection();
    }


    /**
     * Only sets the flag; the caret and selection are left as they were.
     */
    public void setFocused(boolean focused) {
        this.focused = focused;
    }


    public boolean isFocused() {
        return focused;
    }

    /**
     * render and mouseClicked read these fields directly, so a move takes effect on the next frame
     * and the next click.
     */
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }


    public void setTextYOffset(int textYOffset) {
        this.textYOffset = textYOffset;
    }


    /**
     * Clamped to at least 1. Shrinking below the current text truncates it through setText, which
     * also clamps the caret and clears the selection.
     */
    public void setMaxLength(int length) {
        this.maxLength = Math.max(1, length);
        if (text.length() > maxLength) {
            setText(text.substring(0, maxLength));
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Returns [start, end) of the slice that fits maxWidth. Focused, it grows outward from the
     * caret, left first; unfocused, it grows right from index 0. With 6-pixel glyphs, maxWidth 30,
     * ten characters and the caret at 8, the left pass stops at 3 (five glyphs, 30 pixels) and the
     * right pass can't add index 8 (36 pixels), giving [3, 8].
     */
    private int[] visibleTextRange(class_310 mc, int maxWidth) {
        // When mc.field_1772 is null or the text is empty, the whole range is returned without
        // measuring.
        if (mc.field_1772 == null || text.isEmpty()) {
            return new int[]{0, text.length()};
        }
        
        int startPos = focused ? cursorPosition : 0;
        
        // Start with a range around the cursor
        int visibleStart = startPos;
        int visibleEnd = startPos;
        
        // Try to include text before and after cursor
        while (visibleStart > 0 && mc.field_1772.method_1727(text.substring(visibleStart - 1, visibleEnd)) <= maxWidth) {
            visibleStart--;
        }
        
        while (visibleEnd < text.length() && mc.field_1772.method_1727(text.substring(visibleStart, visibleEnd + 1)) <= maxWidth) {
            visibleEnd++;
        }
        
        // If cursor would not be visible, adjust
        while (focused && cursorPosition < visibleStart) visibleStart--;
        while (focused && cursorPosition > visibleEnd) visibleEnd++;
        
        // Ensure we don't exceed width
        while (mc.field_1772.method_1727(text.substring(visibleStart, visibleEnd)) > maxWidth 
               && visibleStart < visibleEnd) {
            // Drops characters from the left until the slice fits or is empty, keeping the caret
            // end in view.
            visibleStart++;
        }
        
        return new int[]{visibleStart, visibleEnd};
    }


    /**
     * -1 marks an unset end and equal ends mean an empty span, so a plain click (anchor only) or a
     * zero-length shifted move both report no selection.
     */
    private boolean hasSelection() {
        return selectionStart != -1 && selectionEnd != -1 && selectionStart != selectionEnd;
    }


    private void clearSelection() {
        selectionStart = -1;
        selectionEnd = -1;
    }


    /**
     * The anchor is recorded only on the first shifted move; later shifted moves change only
     * selectionEnd.
     */
    private void updateSelection(int oldPosition, int newPosition, boolean shiftHeld) {
        if (shiftHeld) {
            // Extend selection
            if (selectionStart == -1) {
                selectionStart = oldPosition;
            }
            selectionEnd = newPosition;
        } else {
            clearSelection();
        }
    }


    /**
     * Orders the ends, so it works for either drag direction; the caret lands where the span
     * began.
     */
    private void deleteSelection() {
        if (!hasSelection()) {
            return;
        }
        
        int start = Math.min(selectionStart, selectionEnd);
        int end = Math.max(selectionStart, selectionEnd);
        
        text = text.substring(0, start) + text.substring(end);
        cursorPosition = start;
        clearSelection();
    }


    /**
     * Anchor at 0 and caret at the end, so a following Shift+Left shrinks the selection from the
     * right.
     */
    private void selectAll() {
        selectionStart = 0;
        selectionEnd = text.length();
        cursorPosition = text.length();
    }
}
