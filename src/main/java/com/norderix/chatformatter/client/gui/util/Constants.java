package com.norderix.chatformatter.client.gui.util;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Shared layout + color constants used across the ChatFormatter GUI.
 */
@Environment(EnvType.CLIENT)
public final class Constants {

    private Constants() { /* no instances */ }

    // -----------------------------------------------------------------------
    // Background gradient
    // -----------------------------------------------------------------------

    /** Top translucent dark tint of the background gradient. */
    public static final int GRADIENT_TOP = 0x80000000;

    /** Bottom, darker tint of the background gradient. */
    public static final int GRADIENT_BOTTOM = 0xC0000000;

    // -----------------------------------------------------------------------
    // Spacing + layout
    // -----------------------------------------------------------------------

    /** Edge margin around GUI elements. */
    public static final int EDGE_MARGIN = 4;
    /** Gap between buttons. */
    public static final int BUTTON_GAP = 10;
    /** Per-button height. */
    public static final int BUTTON_HEIGHT = 16;
    /** Vertical button offset. */
    public static final int BUTTON_Y_OFFSET = 9;

    /** Horizontal padding inside each button before the text starts. */
    public static final int BUTTON_HORIZONTAL_PADDING = 10;
    /** Floor so very short labels still render as a recognisable button. */
    public static final int BUTTON_MIN_WIDTH = 40;
    /** Gap separating button groups. */
    public static final int GROUP_SEPARATOR_GAP = 24;
    /** Left padding reserved on the title bar. */
    public static final int TITLE_BAR_LEFT_PAD = 26;
    /** Right padding reserved on the title bar. */
    public static final int TITLE_BAR_RIGHT_PAD = 12;

    /** Absolute floor for the editor window width. */
    public static final int WINDOW_MIN_WIDTH_FLOOR = 260;


    /** Absolute floor for the editor window height. */
    public static final int WINDOW_MIN_HEIGHT_FLOOR = 160;


    // -----------------------------------------------------------------------
    // Dropdown styling
    // -----------------------------------------------------------------------

    /** Inner padding between the panel edge and the cells. */
    public static final int DROPDOWN_PADDING = 5;
    /** Border color for the dropdown panel. */
    public static final int DROPDOWN_BORDER_COLOR = 0xFF282828;
    /** Translucent dark background for the dropdown panel (~94% alpha). */
    public static final int DROPDOWN_BACKGROUND_COLOR = 0xF0181818;
    /** Hover tint applied to the cell under the cursor. */
    public static final int DROPDOWN_HOVER_COLOR = 0xFF282828;
    /** Label text color inside the dropdown cells. */
    public static final int DROPDOWN_TEXT_COLOR = 0xFFFFFFFF;
    /** Per-cell height inside either dropdown. */
    public static final int DROPDOWN_ITEM_HEIGHT = BUTTON_HEIGHT;
    /** Per-cell width in the basic-formatting dropdown. */
    public static final int DROPDOWN_ITEM_WIDTH = 80;
    /** Grid column count for the basic-formatting dropdown. */
    public static final int DROPDOWN_COLS = 4;
    /** Single-column channel dropdown width. */
    public static final int CHANNEL_DROPDOWN_WIDTH = 120;

    // -----------------------------------------------------------------------
    // Button color schemes
    // -----------------------------------------------------------------------

    /** Button background color. */
    public static final int BUTTON_BACKGROUND = 0xFF181818;
    /** Button hover color. */
    public static final int BUTTON_HOVER = 0xFF282828;
    /** Text color for button labels. */
    public static final int BUTTON_TEXT_COLOR = 0xFFFFFFFF;

    // -----------------------------------------------------------------------
    // Message chunking + sending pipeline
    // -----------------------------------------------------------------------

    /** Maximum length of a single chat message sent to the server. */
    public static final int MAX_PACKET = 256;
    /** Two chars reserved for the chunk marker "--". */
    public static final int MARKER_LEN = 2;
    /** Chunked content + marker chars must fit in MAX_PACKET. */
    public static final int CHUNK_WITH_MARKER = MAX_PACKET - MARKER_LEN;
    /** Final chunk has no marker, so it can use the full packet length. */
    public static final int CHUNK_FINAL = MAX_PACKET;
    /** Hard cap on raw input; anything beyond is dropped. */
    public static final int MAX_RAW = 750;
    /** Fixed delay between consecutive chunks, in milliseconds. */
    public static final long MESSAGE_CHUNK_DELAY_MS = 500;
}
