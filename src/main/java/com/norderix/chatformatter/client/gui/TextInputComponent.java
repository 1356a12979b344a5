/*
 * Implements a multi-line text box that wraps words, with a blinking caret, mouse and keyboard
 * selection, clipboard copy, cut and paste, and a toggle that wraps or unwraps the selection in a
 * single token character. The shared state is the raw string text, the caret index cursorPos and
 * the selection pair selectionStart/selectionEnd. Edits rewrite text, move the caret, clear
 * preferredCursorX and push the new string to an optional TextPreviewComponent. Rendering,
 * vertical caret moves and mouse hit-testing each rebuild a TextLayout from scratch with
 * buildLayout, so no layout is cached between calls. Owners forward mouse, key and character
 * events to it and call render each frame.
 */
package com.norderix.chatformatter.client.gui;

import com.norderix.chatformatter.client.gui.theme.Theme;
import com.norderix.chatformatter.client.gui.util.Constants;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.lwjgl.glfw.GLFW;

/**
 * Keeps its own bounds, which the owner changes through setPosition and setSize; every layout is
 * computed from the current width.
 */
@Environment(EnvType.CLIENT)
public class TextInputComponent {

    /**
     * Inset in pixels between the box edge and the text on each side. It is subtracted twice from
     * width to get the wrap width and added to x and y in all drawing and hit-testing.
     */
    private static final int TEXT_PADDING = 5;

    private int x;
    private int y;
    private int width;
    private int height;

    /**
     * Never replaced by null inside this class; the length is capped at MAX_LENGTH by
     * insertCharacter, pasteClipboard, toggleFormat and setText.
     */
    private String text = "";
    private String placeholder = "";
    /**
     * Index between characters, from 0 to text.length(); findCursorPlacement clamps it again
     * before use.
     */
    private int cursorPos = 0;
    /**
     * A value of -1 in either end means no selection. selectionStart is the anchor and
     * selectionEnd follows the caret, so they may be in either order, and readers take min and
     * max.
     */
    private int selectionStart = -1;
    private int selectionEnd = -1;

    private boolean focused = false;
    /**
     * Set by a left click inside the box and cleared on left release; mouseDragged extends the
     * selection only while it is set.
     */
    private boolean isDragging = false;
    /**
     * Pixel column remembered across consecutive Up and Down presses, so the caret returns to its
     * column after passing a shorter line. The value -1 means unset, and every other caret move
     * resets it.
     */
    private int preferredCursorX = -1;
    /**
     * Blink phase origin; resetting it on input makes the caret visible at once, because render
     * shows it in the first 500 ms of each second after this time.
     */
    private long lastCursorBlink = 0;

    private TextPreviewComponent previewComponent;

    // Colors
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int CURSOR_COLOR = 0xFFFFFFFF;
    /**
     * ARGB value with alpha 0x80, so the highlight is about half opaque.
     */
    private static final int SELECTION_COLOR = 0x806A8CFF;

    // Format colors
    private static final int HEX_COLOR = 0xFF9CDCFE;
    private static final int PLACEHOLDER_VAR_COLOR = 0xFFDCDCAA;
    private static final int GRADIENT_COLOR = 0xFF4EC9B0;

    /**
     * Maximum length of text in chars.
     */
    private static final int MAX_LENGTH = Constants.MAX_RAW;

    public TextInputComponent(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Draws the panel, then either the placeholder or the wrapped text with its selection and
     * caret. The placeholder appears only when text is empty, a placeholder is set and the box is
     * unfocused. Nothing is drawn when field_1772 is null, since it measures and draws all text.
     */
    public void render(class_332 context, int mouseX, int mouseY, float delta) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1772 == null) return;

        Theme.panel(context, x, y, width, height, Theme.SURFACE_DEEP, focused);

        // Draw placeholder if empty and not focused
        if (text.isEmpty() && !placeholder.isEmpty() && !focused) {
            String displayPlaceholder = placeholder;
            int maxWidth = width - TEXT_PADDING * 2;

            // A placeholder wider than the inner width falls back to shorter fixed strings; the
            // last one is drawn even if it is still too wide.
            if (mc.field_1772.method_1727(displayPlaceholder) > maxWidth) {
                displayPlaceholder = "Enter message...";
                if (mc.field_1772.method_1727(displayPlaceholder) > maxWidth) {
                    displayPlaceholder = "Message...";
                }
            }
            context.method_51433(mc.field_1772, displayPlaceholder, x + TEXT_PADDING, y + TEXT_PADDING, Theme.TEXT_MUTED, false);
        } else {
            TextLayout layout = buildLayout(mc);
            drawTextWithWrapping(context, mc, layout);

            // Draw blinking cursor when focused
            if (focused && (System.currentTimeMillis() - lastCursorBlink) % 1000 < 500) {
                drawCursor(context, mc, layout);
            }
        }
    }

    /**
     * Lines are drawn at textY plus i times lineHeight. The selection is painted first so the text
     * lands on top of it.
     */
    private void drawTextWithWrapping(class_332 context, class_310 mc, TextLayout layout) {
        int textX = x + TEXT_PADDING;
        int textY = y + TEXT_PADDING;

        // Draw selection background first
        if (hasSelection()) {
            drawSelectionBackground(context, mc, layout, textX, textY);
        }

        // Draw wrapped text
        for (int i = 0; i < layout.lines.size(); i++) {
            LayoutLine line = layout.lines.get(i);
            int currentY = textY + (i * layout.lineHeight);

            // Only draw if we're within bounds
            if (currentY + layout.lineHeight >= y && currentY <= y + height) {
                context.method_51433(mc.field_1772, line.displayText, textX, currentY, TEXT_COLOR, false);
            }
        }
    }

    private void drawSelectionBackground(class_332 context, class_310 mc, TextLayout layout, int textX, int textY) {
        if (!hasSelection()) return;

        int selStart = Math.min(selectionStart, selectionEnd);
        int selEnd = Math.max(selectionStart, selectionEnd);

        // Find which lines contain selection and draw backgrounds
        if (selStart == selEnd) return;

        for (int i = 0; i < layout.lines.size(); i++) {
            LayoutLine line = layout.lines.get(i);
            int lineSelectionStart = Math.max(selStart, line.startIndex);
            int lineSelectionEnd = Math.min(selEnd, line.endIndex);

            if (lineSelectionStart < lineSelectionEnd) {
                int selY = textY + (i * layout.lineHeight);
                int startX = textX + getCursorX(line, lineSelectionStart, mc);
                int endX = textX + getCursorX(line, lineSelectionEnd, mc);

                if (endX > startX) {
                    context.method_25294(startX, selY, endX, selY + layout.lineHeight, SELECTION_COLOR);
                }
            }
        }
    }

    /**
     * The caret is a 1 px wide bar, one line high, at the line and x found for cursorPos.
     */
    private void drawCursor(class_332 context, class_310 mc, TextLayout layout) {
        CursorPlacement placement = findCursorPlacement(layout, cursorPos, mc);

        int cursorXPos = x + TEXT_PADDING + placement.x;
        int cursorYPos = y + TEXT_PADDING + (placement.lineIndex * layout.lineHeight);

        // Draw cursor line
        context.method_25294(cursorXPos, cursorYPos, cursorXPos + 1, cursorYPos + layout.lineHeight, CURSOR_COLOR);
    }

    /**
     * Handles only the left button. A click inside focuses the box, starts a drag and sets the
     * caret and both selection ends to the nearest index; hasSelection treats that empty selection
     * as none, but mouseDragged grows it by moving selectionEnd. A click outside unfocuses, drops
     * the selection and returns false so the event can go elsewhere. The bounds include the right
     * and bottom edges.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0) return false;

        boolean wasInBounds = mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;

        if (wasInBounds) {
            focused = true;
            isDragging = true;

            int newPos = getCursorPositionFromMouse(mouseX, mouseY);
            cursorPos = newPos;
            resetPreferredCursorX();
            clearSelection();
            selectionStart = newPos;
            selectionEnd = newPos;
            lastCursorBlink = System.currentTimeMillis();

            return true;
        } else {
            focused = false;
            clearSelection();
            return false;
        }
    }

    /**
     * A click with no drag leaves both ends equal, and they are reset to -1 here. Any left release
     * returns true, even when it happens outside the box.
     */
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) {
            isDragging = false;
            if (selectionStart == selectionEnd) {
                clearSelection();
            }
            return true;
        }
        return false;
    }

    /**
     * Moves only selectionEnd and the caret; the anchor stays at the press point, so dragging
     * backwards leaves selectionEnd below selectionStart.
     */
    public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (focused && isDragging && button == 0) {
            int newPos = getCursorPositionFromMouse(mouseX, mouseY);
            cursorPos = newPos;
            selectionEnd = newPos;
            resetPreferredCursorX();
            return true;
        }
        return false;
    }

    /**
     * Handles navigation, deletion and Ctrl shortcuts while focused; printable characters come
     * through charTyped. A, C, V and X without Ctrl break out to return false, so the letter can
     * still be typed.
     */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!focused) return false;

        // The modifier bits are tested separately, so Ctrl+Shift+Left both jumps a word and
        // extends the selection.
        boolean ctrl = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
        boolean shift = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;

        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE:
                handleBackspace(ctrl);
                return true;

            case GLFW.GLFW_KEY_DELETE:
                handleDelete(ctrl);
                return true;

            case GLFW.GLFW_KEY_RIGHT:
                moveCursor(1, ctrl, shift);
                return true;

            case GLFW.GLFW_KEY_LEFT:
                moveCursor(-1, ctrl, shift);
                return true;

            case GLFW.GLFW_KEY_UP:
                moveCursorVertically(-1, shift);
                return true;

            case GLFW.GLFW_KEY_DOWN:
                moveCursorVertically(1, shift);
                return true;

            case GLFW.GLFW_KEY_HOME:
                moveCursorToStart(shift);
                return true;

            case GLFW.GLFW_KEY_END:
                moveCursorToEnd(shift);
                return true;

            case GLFW.GLFW_KEY_A:
                if (ctrl) {
                    selectAll();
                    lastCursorBlink = System.currentTimeMillis();
                    return true;
                }
                break;

            case GLFW.GLFW_KEY_C:
                if (ctrl) {
                    copySelection();
                    return true;
                }
                break;

            case GLFW.GLFW_KEY_V:
                if (ctrl) {
                    pasteClipboard();
                    return true;
                }
                break;

            case GLFW.GLFW_KEY_X:
                if (ctrl) {
                    cutSelection();
                    return true;
                }
                break;

            // charTyped refuses line breaks and paste turns them into spaces, so among key and
            // character input this is the only way a newline enters text.
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER:
                insertCharacter('\n');
                return true;
        }

        return false;
    }

    /**
     * Accepts only chars at code 32 or above, so tab, newline and other control characters return
     * false and are left to the caller.
     */
    public boolean charTyped(char chr, int modifiers) {
        if (!focused) return false;

        if (chr == '\n' || chr == '\r') {
            return false;
        }

        if (chr >= 32) {
            insertCharacter(chr);
            return true;
        }

        return false;
    }

    /**
     * Any selection is deleted first, so typing replaces it; with 3 chars selected at full length,
     * the delete frees room and the char is inserted. With no selection at MAX_LENGTH, nothing
     * changes and the preview is not updated.
     */
    private void insertCharacter(char chr) {
        if (hasSelection()) {
            deleteSelection();
        }

        if (text.length() >= MAX_LENGTH) {
            return;
        }

        String newText = text.substring(0, cursorPos) + chr + text.substring(cursorPos);
        if (newText.length() > MAX_LENGTH) {
            return;
        }

        text = newText;
        cursorPos++;
        resetPreferredCursorX();
        updatePreview();
        lastCursorBlink = System.currentTimeMillis();
    }

    /**
     * A selection is deleted on its own, without also removing a char. Ctrl deletes back to the
     * word start: with "hello world" and the caret at 11, findWordBoundary gives 6, which leaves
     * "hello ". At position 0 only the blink is reset.
     */
    private void handleBackspace(boolean ctrl) {
        if (hasSelection()) {
            deleteSelection();
            return;
        }
        if (cursorPos > 0) {
            if (ctrl) {
                int newPos = findWordBoundary(text, cursorPos, -1);
                text = text.substring(0, newPos) + text.substring(cursorPos);
                cursorPos = newPos;
            } else {
                text = text.substring(0, cursorPos - 1) + text.substring(cursorPos);
                cursorPos--;
            }
            resetPreferredCursorX();
            updatePreview();
        }
        lastCursorBlink = System.currentTimeMillis();
    }

    /**
     * The caret stays where it is. Ctrl deletes to the start of the next word, including the
     * whitespace before it: "foo bar" with the caret at 0 becomes "bar".
     */
    private void handleDelete(boolean ctrl) {
        if (hasSelection()) {
            deleteSelection();
            return;
        }
        if (cursorPos < text.length()) {
            if (ctrl) {
                int newPos = findWordBoundary(text, cursorPos, 1);
                text = text.substring(0, cursorPos) + text.substring(newPos);
            } else {
                text = text.substring(0, cursorPos) + text.substring(cursorPos + 1);
            }
            resetPreferredCursorX();
            updatePreview();
        }
        lastCursorBlink = System.currentTimeMillis();
    }

    /**
     * Without Ctrl, moves one char and clamps to the text range; Ctrl jumps by words, so "ab cd"
     * from 0 goes to 3. Shift grows the selection from the position before the move. Without
     * Shift, the selection is dropped and the caret stays at its new spot rather than snapping to
     * a selection edge.
     */
    private void moveCursor(int direction, boolean ctrl, boolean shift) {
        int oldPos = cursorPos;

        if (ctrl) {
            cursorPos = findWordBoundary(text, cursorPos, direction);
        } else {
            cursorPos += direction;
            cursorPos = Math.max(0, Math.min(cursorPos, text.length()));
        }

        if (shift) {
            updateSelection(oldPos, cursorPos);
        } else {
            clearSelection();
        }

        resetPreferredCursorX();
        lastCursorBlink = System.currentTimeMillis();
    }

    /**
     * Moves between layout lines, including wrapped ones, not between raw newline-split lines. On
     * the first or last line it only resets the blink and leaves the selection alone. Unlike the
     * other moves it does not reset preferredCursorX: from x 60, Up onto a 20 px line puts the
     * caret at that line's end, and the next Up returns near x 60.
     */
    private void moveCursorVertically(int direction, boolean shift) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1772 == null) return;

        TextLayout layout = buildLayout(mc);
        CursorPlacement current = findCursorPlacement(layout, cursorPos, mc);
        int targetLineIndex = clamp(current.lineIndex + direction, 0, layout.lines.size() - 1);
        if (targetLineIndex == current.lineIndex) {
            lastCursorBlink = System.currentTimeMillis();
            return;
        }

        int oldPos = cursorPos;
        if (preferredCursorX < 0) {
            preferredCursorX = current.x;
        }

        cursorPos = getCursorPositionForLine(layout.lines.get(targetLineIndex), preferredCursorX, mc);

        if (shift) {
            updateSelection(oldPos, cursorPos);
        } else {
            clearSelection();
        }

        lastCursorBlink = System.currentTimeMillis();
    }

    /**
     * Goes to the start of the whole text, not the current line; moveCursorToEnd mirrors this at
     * text.length().
     */
    private void moveCursorToStart(boolean shift) {
        int oldPos = cursorPos;
        cursorPos = 0;

        if (shift) {
            updateSelection(oldPos, cursorPos);
        } else {
            clearSelection();
        }

        resetPreferredCursorX();
        lastCursorBlink = System.currentTimeMillis();
    }

    private void moveCursorToEnd(boolean shift) {
        int oldPos = cursorPos;
        cursorPos = text.length();

        if (shift) {
            updateSelection(oldPos, cursorPos);
        } else {
            clearSelection();
        }

        resetPreferredCursorX();
        lastCursorBlink = System.currentTimeMillis();
    }

    private int getCursorPositionFromMouse(double mouseX, double mouseY) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1772 == null) return 0;

        TextLayout layout = buildLayout(mc);
        int relativeX = (int)(mouseX - (x + TEXT_PADDING));
        int relativeY = (int)(mouseY - (y + TEXT_PADDING));

        int targetLineIndex = clamp(relativeY / layout.lineHeight, 0, layout.lines.size() - 1);
        return getCursorPositionForLine(layout.lines.get(targetLineIndex), relativeX, mc);
    }

    /**
     * Moving right skips the rest of the word and then the whitespace, stopping at the next word
     * or the end. Moving left skips whitespace and then the word. In "one  two", from 8 it goes to
     * 5, then to 0. Character.isWhitespace makes newlines count as separators too.
     */
    private int findWordBoundary(String text, int pos, int direction) {
        if (direction > 0) {
            // Moving right - skip the rest of the word and the whitespace after it
            while (pos < text.length() && !Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        } else {
            // Moving left - find start of current/previous word
            while (pos > 0 && Character.isWhitespace(text.charAt(pos - 1))) {
                pos--;
            }
            while (pos > 0 && !Character.isWhitespace(text.charAt(pos - 1))) {
                pos--;
            }
        }
        return pos;
    }

    /**
     * cursorPos is not moved, so the caret is still drawn where it was inside the selected range.
     */
    private void selectAll() {
        selectionStart = 0;
        selectionEnd = text.length();
        preferredCursorX = -1;
    }

    private void clearSelection() {
        selectionStart = -1;
        selectionEnd = -1;
    }

    /**
     * Equal ends count as no selection, as after a plain click.
     */
    private boolean hasSelection() {
        return selectionStart != -1 && selectionEnd != -1 && selectionStart != selectionEnd;
    }

    private void updateSelection(int oldPos, int newPos) {
        // The anchor is set only when no selection exists, so repeated Shift moves keep extending
        // from the first position. An empty selection left from earlier is re-anchored, as an edit
        // since may have moved the cursor away from it.
        if (!hasSelection()) {
            selectionStart = oldPos;
        }
        selectionEnd = newPos;
    }

    /**
     * The caret lands on the lower end of the removed range.
     */
    private void deleteSelection() {
        if (!hasSelection()) return;

        int selStart = Math.min(selectionStart, selectionEnd);
        int selEnd = Math.max(selectionStart, selectionEnd);

        text = text.substring(0, selStart) + text.substring(selEnd);
        cursorPos = selStart;
        clearSelection();
        resetPreferredCursorX();
        updatePreview();
    }

    /**
     * The GLFW window handle comes from method_22683().method_4490(); nothing is copied when there
     * is no selection or method_22683() returns null.
     */
    private void copySelection() {
        if (!hasSelection()) return;

        int selStart = Math.min(selectionStart, selectionEnd);
        int selEnd = Math.max(selectionStart, selectionEnd);
        String selectedText = text.substring(selStart, selEnd);

        class_310 mc = class_310.method_1551();
        if (mc.method_22683() != null) {
            GLFW.glfwSetClipboardString(mc.method_22683().method_4490(), selectedText);
        }
    }

    /**
     * The selection is deleted before the room is measured, so pasting over a selection can use
     * its space. Text beyond the remaining room is cut off: with 5 chars free, "abcdefgh" inserts
     * "abcde". At full length nothing is inserted, but any selection has already been deleted.
     */
    private void pasteClipboard() {
        class_310 mc = class_310.method_1551();
        if (mc.method_22683() != null) {
            String clipboardText = GLFW.glfwGetClipboardString(mc.method_22683().method_4490());
            if (clipboardText != null) {
                // Flatten pasted line breaks into spaces
                clipboardText = clipboardText.replace("\r", "").replace("\n", " ");
            }
            if (clipboardText != null && !clipboardText.isEmpty()) {
                if (hasSelection()) {
                    deleteSelection();
                }

                int remaining = MAX_LENGTH - text.length();
                if (remaining <= 0) return;
                if (clipboardText.length() > remaining) {
                    clipboardText = clipboardText.substring(0, remaining);
                }

                text = text.substring(0, cursorPos) + clipboardText + text.substring(cursorPos);
                cursorPos += clipboardText.length();
                resetPreferredCursorX();
                updatePreview();
            }
        }
    }

    /**
     * Copies before deleting, because deleteSelection clears the range that copySelection reads.
     */
    private void cutSelection() {
        if (!hasSelection()) return;
        copySelection();
        deleteSelection();
    }

    /**
     * Sends the full raw text to the preview when one is attached.
     */
    private void updatePreview() {
        if (previewComponent != null) {
            previewComponent.updateText(text);
        }
    }

    /**
     * Tries three cases in order and keeps the same inner content selected, with the caret at its
     * end. It strips tokens at both ends of the selection, or strips tokens just outside it, or
     * else wraps the selection in two tokens if they fit. Example: in "a*bc*d", selecting "*bc*"
     * or "bc" gives "abcd" with "bc" selected at 1 to 3; toggling again restores "a*bc*d" with
     * "bc" at 2 to 4. Returns false with no selection or when wrapping would pass MAX_LENGTH.
     */
    public boolean toggleFormat(char token) {
        if (!hasSelection()) return false;

        int selStart = Math.min(selectionStart, selectionEnd);
        int selEnd = Math.max(selectionStart, selectionEnd);
        // At least two chars are needed so the first and last checks look at different characters.
        if (selEnd - selStart >= 2) {
            // Selection already includes the token(s) - strip one layer.
            if (text.charAt(selStart) == token && text.charAt(selEnd - 1) == token) {
                String before = text.substring(0, selStart);
                String inside = text.substring(selStart + 1, selEnd - 1);
                String after = text.substring(selEnd);
                text = before + inside + after;
                selectionStart = selStart;
                selectionEnd = selStart + inside.length();
                cursorPos = selectionEnd;
                resetPreferredCursorX();
                updatePreview();
                lastCursorBlink = System.currentTimeMillis();
                return true;
            }
        }

        // Selection is surrounded by the tokens outside.
        if (selStart >= 1 && selEnd <= text.length() - 1) {
            if (text.charAt(selStart - 1) == token && text.charAt(selEnd) == token) {
                String before = text.substring(0, selStart - 1);
                String inside = text.substring(selStart, selEnd);
                String after = text.substring(selEnd + 1);
                text = before + inside + after;
                int newStart = selStart - 1;
                int newEnd = newStart + inside.length();
                selectionStart = newStart;
                selectionEnd = newEnd;
                cursorPos = newEnd;
                resetPreferredCursorX();
                updatePreview();
                lastCursorBlink = System.currentTimeMillis();
                return true;
            }
        }

        // At MAX_LENGTH - 1 chars the two tokens would not fit, so nothing changes.
        if (text.length() + 2 > MAX_LENGTH) return false;

        String before = text.substring(0, selStart);
        String inside = text.substring(selStart, selEnd);
        String after = text.substring(selEnd);

        text = before + token + inside + token + after;
        selectionStart = selStart + 1;
        selectionEnd = selEnd + 1;
        cursorPos = selectionEnd;
        resetPreferredCursorX();
        updatePreview();
        lastCursorBlink = System.currentTimeMillis();
        return true;
    }

    // Public getters/setters
    public String getText() {
        return text;
    }

    /**
     * Truncates to MAX_LENGTH and keeps any newlines. It puts the caret at 0; call setCursorToEnd
     * afterwards to place it at the end. The selection is cleared because its indices may no
     * longer fit the new text.
     */
    public void setText(String text) {
        if (text.length() > MAX_LENGTH) {
            text = text.substring(0, MAX_LENGTH);
        }
        this.text = text;
        this.cursorPos = 0;
        resetPreferredCursorX();
        clearSelection();
        updatePreview();
    }

    /**
     * Leaves any selection as it is.
     */
    public void setCursorToEnd() {
        this.cursorPos = text.length();
        resetPreferredCursorX();
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    /**
     * Pushes the current text at once, so the preview matches before the next edit.
     */
    public void setPreviewComponent(TextPreviewComponent preview) {
        this.previewComponent = preview;
        updatePreview();
    }

    /**
     * Layout is rebuilt from the bounds on every use, so moving or resizing needs no other update.
     */
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public boolean isFocused() { return focused; }
    /**
     * Unlike a click, this leaves the selection and blink timing as they are.
     */
    public void setFocused(boolean focused) { this.focused = focused; }

    /**
     * Splits text at each newline and wraps each piece with appendWrappedSegment. The result
     * always has at least one line, so callers can index lines.size() - 1. The wrap width is at
     * least 1, even when the box is narrower than the padding. The line height is read from
     * field_2000 on each build.
     */
    private TextLayout buildLayout(class_310 mc) {
        int availableWidth = Math.max(1, width - (TEXT_PADDING * 2));
        int lineHeight = mc.field_1772.field_2000;
        List<LayoutLine> lines = new ArrayList<>();

        if (text.isEmpty()) {
            lines.add(new LayoutLine(0, 0, 0, "", 0));
            return new TextLayout(lines, lineHeight);
        }

        int segmentStart = 0;
        while (segmentStart <= text.length()) {
            int newlineIndex = text.indexOf('\n', segmentStart);
            if (newlineIndex == -1) {
                appendWrappedSegment(lines, mc, segmentStart, text.length(), availableWidth, false);
                break;
            }

            appendWrappedSegment(lines, mc, segmentStart, newlineIndex, availableWidth, true);
            segmentStart = newlineIndex + 1;

            // A trailing newline adds an empty final line, so a caret after it has its own row:
            // "ab\n" gives 0 to 2 with next 3, and then an empty line at 3.
            if (segmentStart == text.length()) {
                lines.add(new LayoutLine(segmentStart, segmentStart, segmentStart, "", 0));
                break;
            }
        }

        if (lines.isEmpty()) {
            lines.add(new LayoutLine(0, 0, 0, "", 0));
        }

        return new TextLayout(lines, lineHeight);
    }

    /**
     * Adds lines covering text from segmentStart up to segmentEnd. startIndex to endIndex is the
     * shown text, and nextLineStart is where the next line begins; the gap holds a consumed space
     * or tab at a wrap, or the newline ending the segment. An empty segment yields one empty line.
     */
    private void appendWrappedSegment(List<LayoutLine> lines,
                                      class_310 mc,
                                      int segmentStart,
                                      int segmentEnd,
                                      int availableWidth,
                                      boolean terminatedByNewline) {
        if (segmentStart == segmentEnd) {
            int nextLineStart = terminatedByNewline ? segmentEnd + 1 : segmentEnd;
            lines.add(new LayoutLine(segmentStart, segmentEnd, nextLineStart, "", 0));
            return;
        }

        int lineStart = segmentStart;
        while (lineStart < segmentEnd) {
            int breakIndex = findWrapBreak(mc, lineStart, segmentEnd, availableWidth);
            if (breakIndex >= segmentEnd) {
                String displayText = text.substring(lineStart, segmentEnd);
                int nextLineStart = terminatedByNewline ? segmentEnd + 1 : segmentEnd;
                lines.add(new LayoutLine(lineStart, segmentEnd, nextLineStart, displayText, mc.field_1772.method_1727(displayText)));
                return;
            }

            int displayEnd = breakIndex;
            int nextLineStart = breakIndex;

            // When breaking at a space or tab, that single char is neither shown nor carried over;
            // any further spaces begin the next line.
            if (breakIndex < segmentEnd && isSoftWrapWhitespace(text.charAt(breakIndex))) {
                nextLineStart = breakIndex + 1;
            }

            if (displayEnd == lineStart && nextLineStart == lineStart) {
                int hardBreak = Math.min(segmentEnd, lineStart + 1);
                String displayText = text.substring(lineStart, hardBreak);
                lines.add(new LayoutLine(lineStart, hardBreak, hardBreak, displayText, mc.field_1772.method_1727(displayText)));
                lineStart = hardBreak;
                continue;
            }

            String displayText = text.substring(lineStart, displayEnd);
            lines.add(new LayoutLine(lineStart, displayEnd, nextLineStart, displayText, mc.field_1772.method_1727(displayText)));
            lineStart = nextLineStart;
        }
    }

    /**
     * Measures growing prefixes from lineStart; while they fit, it records lastFitting as an
     * exclusive end and the index of the last space or tab. At the first overflow it breaks at
     * that whitespace, else after the last char that fit (splitting a word), else after one char
     * even if it is too wide. Example: "hello world" where "hello wor" fits but "hello worl" does
     * not returns 5, so the line shows "hello" and the next starts at 6. Returns segmentEnd when
     * the whole rest fits.
     */
    private int findWrapBreak(class_310 mc, int lineStart, int segmentEnd, int availableWidth) {
        int lastWhitespace = -1;
        int lastFitting = lineStart;

        for (int index = lineStart; index < segmentEnd; index++) {
            String candidate = text.substring(lineStart, index + 1);
            if (mc.field_1772.method_1727(candidate) <= availableWidth) {
                lastFitting = index + 1;
                if (isSoftWrapWhitespace(text.charAt(index))) {
                    lastWhitespace = index;
                }
                continue;
            }

            // Whitespace at lineStart itself is not used as a break, since that would produce an
            // empty line.
            if (lastWhitespace > lineStart) {
                return lastWhitespace;
            }
            if (lastFitting > lineStart) {
                return lastFitting;
            }
            return index + 1;
        }

        return segmentEnd;
    }

    private CursorPlacement findCursorPlacement(TextLayout layout, int targetCursorPos, class_310 mc) {
        int clampedCursor = clamp(targetCursorPos, 0, text.length());

        for (int i = 0; i < layout.lines.size(); i++) {
            LayoutLine line = layout.lines.get(i);
            boolean lastLine = i == layout.lines.size() - 1;
            if (clampedCursor <= line.endIndex || (lastLine && clampedCursor <= line.nextLineStart)) {
                return new CursorPlacement(i, getCursorX(line, clampedCursor, mc));
            }
        }

        LayoutLine lastLine = layout.lines.get(layout.lines.size() - 1);
        return new CursorPlacement(layout.lines.size() - 1, getCursorX(lastLine, lastLine.endIndex, mc));
    }

    /**
     * Empty lines and points left of the text give startIndex; points past the width give
     * endIndex. Otherwise it picks the index with the closest caret x, and ties go to the earlier
     * index because only a strictly smaller distance replaces the best.
     */
    private int getCursorPositionForLine(LayoutLine line, int relativeX, class_310 mc) {
        if (line.startIndex == line.endIndex || relativeX <= 0) {
            return line.startIndex;
        }
        if (relativeX >= line.displayWidth) {
            return line.endIndex;
        }

        int bestPosition = line.startIndex;
        int bestDistance = Integer.MAX_VALUE;

        for (int pos = line.startIndex; pos <= line.endIndex; pos++) {
            int distance = Math.abs(getCursorX(line, pos, mc) - relativeX);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestPosition = pos;
            }
        }

        return bestPosition;
    }

    /**
     * Returns the measured width of displayText up to the position; positions outside the line are
     * clamped to 0 or displayWidth.
     */
    private int getCursorX(LayoutLine line, int targetCursorPos, class_310 mc) {
        if (targetCursorPos <= line.startIndex) {
            return 0;
        }
        if (targetCursorPos >= line.endIndex) {
            return line.displayWidth;
        }

        int offset = targetCursorPos - line.startIndex;
        return mc.field_1772.method_1727(line.displayText.substring(0, offset));
    }

    private void resetPreferredCursorX() {
        preferredCursorX = -1;
    }

    /**
     * Only space and tab are wrap points, while findWordBoundary uses Character.isWhitespace.
     */
    private static boolean isSoftWrapWhitespace(char chr) {
        return chr == ' ' || chr == '\t';
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Holds the lines in display order; the row of line i is at the text origin plus i times
     * lineHeight.
     */
    @Environment(EnvType.CLIENT)
    private static final class TextLayout {
        private final List<LayoutLine> lines;
        private final int lineHeight;

        private TextLayout(List<LayoutLine> lines, int lineHeight) {
            this.lines = lines;
            this.lineHeight = lineHeight;
        }
    }

    /**
     * Describes one displayed row by its indices into text and its cached text and pixel width.
     */
    @Environment(EnvType.CLIENT)
    private static final class LayoutLine {
        private final int startIndex;
        private final int endIndex;
        /**
         * Equals endIndex at a mid-word wrap, and is one past it when a space, tab or newline was
         * consumed.
         */
        private final int nextLineStart;
        private final String displayText;
        private final int displayWidth;

        private LayoutLine(int startIndex, int endIndex, int nextLineStart, String displayText, int displayWidth) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.nextLineStart = nextLineStart;
            this.displayText = displayText;
            this.displayWidth = displayWidth;
        }
    }

    /**
     * Holds a layout row index and a pixel x measured from the text origin, not from the box edge.
     */
    @Environment(EnvType.CLIENT)
    private static final class CursorPlacement {
        private final int lineIndex;
        private final int x;

        private CursorPlacement(int lineIndex, int x) {
            this.lineIndex = lineIndex;
            this.x = x;
        }
    }
}
