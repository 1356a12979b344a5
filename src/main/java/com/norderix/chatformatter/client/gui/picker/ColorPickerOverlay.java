/*
 * Runs a draggable, resizable colour editor for four theme channels, plus a preset library kept in
 * the shared config. The host forwards render, mouse, key and char events. Mouse positions are
 * converted from screen to card-local coordinates with contentScale, so every hit test works on
 * the fixed 440x360 layout. Edits from the SV square, hue bar, hex field, alpha bar or copy cubes
 * update hue/saturation/value and the colors map, mark the channel touched, and push a
 * touched-only override map to onLiveChange. Presets are saved to and removed from the config map,
 * exported as a prefixed URL-safe Base64 JSON code, and imported back through
 * sanitizePresetOverrides.
 */
package com.norderix.chatformatter.client.gui.picker;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norderix.chatformatter.ConfigManager;
import com.norderix.chatformatter.client.gui.ChatFormatterConfig;
import com.norderix.chatformatter.client.gui.SimpleTextInputComponent;
import com.norderix.chatformatter.client.gui.components.Button;
import com.norderix.chatformatter.client.gui.theme.Theme;
import com.norderix.chatformatter.client.gui.theme.ThemePalette;
import com.norderix.chatformatter.client.gui.util.UIScale;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import org.lwjgl.glfw.GLFW;

/**
 * Draggable, scalable colour picker card for editing the theme channels.
 *
 * <p>Layout (440x360 card):
 * <pre>
 * ┌── Custom Theme ────────────────────────────────────────────┐
 * │ [Accent] [Surface] [Text] [Title Bar]                      │
 * │ ┌──────────────┐ ┌──┐  ┌──────────────────┐                │
 * │ │  SV square   │ │H │  │ preview swatch   │                │
 * │ │  180x150     │ │  │  │ Hex [______]     │                │
 * │ └──────────────┘ └──┘  │ R  G  B          │                │
 * │                        │ Alpha ▬▬▬▬       │                │
 * │ Copy from: [A][S][T][Ti]                                    │
 * │ Presets: [name box][Save][Copy Code]                        │
 * │ [Saved Presets]                              [Import]       │
 * │ [Reset]                              [Cancel] [Apply]       │
 * └────────────────────────────────────────────────────────────┘
 * </pre>
 *
 * <h3>Color model</h3>
 * <p>Internally each {@link Channel} holds a full opaque ARGB
 * ({@code 0xFFRRGGBB}). Alpha is tracked separately only for the two
 * translucent channels (surface, titleBar) — editing alpha writes a float in
 * {@link #channelAlphas} which is emitted as a {@code {channel}Alpha}
 * override.
 *
 * <p>Every edit fires {@link #onLiveChange} with the current overrides;
 * {@link #onApply} receives them on confirm and {@link #onCancel} runs on cancel.
 */
@Environment(EnvType.CLIENT)
public final class ColorPickerOverlay {
    /**
     * Card size in unscaled card-local units. clampCardToScreen multiplies both by contentScale,
     * while every hit test and layout helper works on these fixed numbers.
     */
    private static final int CARD_WIDTH = 440;
    private static final int CARD_HEIGHT = 360;
    private static final int PADDING = 16;
    private static final int TITLE_ROW = 24;
    /**
     * Vertical space reserved for the channel tabs. mainRowY adds TITLE_ROW, TAB_ROW and 6, so the
     * SV square starts 60 units below the card top.
     */
    private static final int TAB_ROW = 30;
    private static final int TAB_GAP = 6;
    private static final int TAB_HEIGHT = 22;

    /** Width of the hue slider. */
    private static final int HUE_WIDTH = 20;
    /**
     * Copy cubes step by COPY_CUBE_SIZE + COPY_CUBE_GAP = 17 units, in both renderCopyRow and
     * tryClickCopyCube.
     */
    private static final int COPY_CUBE_SIZE = 12;
    private static final int COPY_CUBE_GAP = 5;
    private static final int HEX_FIELD_HEIGHT = 14;
    private static final int ALPHA_BAR_HEIGHT = 12;
    private static final int BUTTON_WIDTH = 64;
    private static final int BUTTON_HEIGHT = 18;

    /**
     * The id keys the colors map, the touched set and the override map. The label is drawn on the
     * tab and in the Editing caption of the right panel.
     */
    @Environment(EnvType.CLIENT)
    private record Channel(String id, String label, String shortLabel) {}

    /**
     * This order sets the tab order, the copy-cube order and the order in which colour keys appear
     * in touchedOverrides. Index 0 is the channel selected when the picker opens.
     */
    private static final List<Channel> CHANNELS = List.of(
            new Channel("accent", "Accent", "A"),
            new Channel("surface", "Surface", "S"),
            new Channel("text", "Text", "T"),
            new Channel("titleBar", "Title Bar", "Ti")
    );

    /** Alpha counterpart each translucent channel writes back to its theme override key. */
    private static final Map<String, String> ALPHA_OVERRIDE_KEYS = Map.of(
            "surface", "surfaceAlpha",
            "titleBar", "titleBarAlpha"
    );

    /**
     * Whitelist used by sanitizePresetOverrides on both imported codes and stored presets. A key
     * outside this set is dropped even when the payload carries it.
     */
    private static final Set<String> PRESET_OVERRIDE_KEYS = Set.of(
            "accent", "surface", "text", "titleBar", "surfaceAlpha", "titleBarAlpha"
    );

    /**
     * Source of default colours: channels that are untouched or reset take
     * basePalette.defaultForChannel(id).
     */
    private final ThemePalette basePalette;
    /**
     * Each callback receives a fresh touched-only override map, built by touchedOverrides at call
     * time. Any of the three callbacks may be null; the matching fire/confirm method then does
     * nothing.
     */
    private final Consumer<Map<String, Integer>> onLiveChange;
    private final Consumer<Map<String, Integer>> onApply;
    private final Runnable onCancel;
    /**
     * Card origin in screen coordinates. Every layout helper derives from it, so any change must
     * be followed by updateButtonPositions, because the widgets store absolute positions.
     */
    private int cardX;
    private int cardY;

    private boolean draggingCard = false;
    /**
     * Distance from the card origin to the mouse when a title drag starts, in screen units. The
     * card then keeps the same grab point while it follows the cursor.
     */
    private int cardDragOffsetX = 0;
    private int cardDragOffsetY = 0;

    /** Current chosen colour per channel, always fully opaque (alpha bits = 0xFF). */
    private final Map<String, Integer> colors = new LinkedHashMap<>();

    /** Channels the user has actually touched. Untouched channels are never written as overrides. */
    private final Set<String> touched = new HashSet<>();

    /**
     * Id of the channel being edited. Only the constructor and tryClickChannelTab assign it, both
     * with an id taken from CHANNELS.
     */
    private String selectedChannel;

    // Derived HSV state for the currently-selected channel. Kept separately so
    // dragging the hue meter doesn't desync when RGB round-trips through HSV.
    private float hue, saturation, value;

    // Alpha (0..1) per translucent channel. Populated on load when an alpha override already
    // exists for that channel; treated as 100% while unset.
    private final Map<String, Float> channelAlphas = new LinkedHashMap<>();
    /**
     * Translucent channels whose alpha is written as an override. A channel can carry an alpha
     * override without its colour being touched, and the reverse.
     */
    private final Set<String> touchedAlphas = new HashSet<>();

    // Hex input buffer (no '#', 0..6 uppercase chars), only used while the field is focused;
    // clicking the field seeds it with the current 6-char hex.
    private String hexBuffer = "";
    /**
     * While true, keyPressed and charTyped send all input to hexBuffer, and the field shows the
     * buffer padded with underscores instead of the live colour.
     */
    private boolean hexFocused = false;

    // Drag flags for interactive regions.
    private boolean draggingSv = false;
    private boolean draggingHue = false;
    private boolean draggingAlpha = false;
    /**
     * Uniform scale for the whole card. It is seeded from the config through UIScale.clamp and
     * written back by saveScale.
     */
    private float contentScale = 1.0f;
    /**
     * A shift-press on the grip sets scaling. The two anchors record the screen distance from the
     * card origin and the scale at press time; each drag step maps the new distance against them.
     */
    private boolean scaling = false;
    private double scaleAnchorDistance = 0.0;
    private float scaleAnchorScale = 1.0f;

    /**
     * Viewport size fixed at construction, used only to clamp the card origin.
     */
    private final int screenWidth;
    private final int screenHeight;

    private final Button applyButton;
    private final Button cancelButton;
    private final Button resetButton;
    private final Button presetSelectButton;
    private final Button savePresetButton;
    private final Button exportPresetButton;
    private final Button importPresetButton;
    private final SimpleTextInputComponent presetNameInput;
    private final Button presetManagerApplyButton;
    private final Button presetManagerRemoveButton;
    private final Button presetManagerDoneButton;
    private final Button importConfirmButton;
    private final Button importCancelButton;
    private final SimpleTextInputComponent importNameInput;
    private final SimpleTextInputComponent importCodeInput;
    /**
     * Name of the preset last saved, imported or applied. It prefills the import name and seeds
     * the manager selection.
     */
    private String selectedPresetName = "";
    /**
     * Row highlighted in the Saved Presets modal; Apply, Remove, Enter and the arrow keys act on
     * it. An empty string means no selection.
     */
    private String managerSelectedPresetName = "";
    private String presetStatus = "";
    /**
     * Epoch millis after which activePresetStatus returns an empty string, so each message shows
     * for STATUS_DURATION_MS.
     */
    private long presetStatusUntil = 0L;
    /**
     * At most one modal is open at a time, because each open method clears the other flag. While
     * either flag is set, clicks, keys and drags go to that modal first.
     */
    private boolean showPresetManager = false;
    private boolean showImportDialog = false;
    /**
     * Index of the preset drawn in the top list row. clampPresetManagerScroll keeps it within
     * 0..presetListMaxScroll.
     */
    private int presetManagerScroll = 0;

    // Panel geometry (relative to card).
    private int mainRowY() {
        // Top of the SV square, hue bar and right panel: cardY + 24 + 30 + 6 = cardY + 60.
        return cardY + TITLE_ROW + TAB_ROW + 6;
    }

    /**
     * The SV square starts at the left padding, cardX + 16, and spans SV_WIDTH by SV_HEIGHT.
     */
    private int svX() {
        return cardX + PADDING;
    }

    private int svY() {
        return mainRowY();
    }

    /**
     * Hue bar x is cardX + 16 + 180 + 12 = cardX + 208.
     */
    private int hueX() {
        return svX() + SV_WIDTH + SV_HUE_GAP;
    }

    /**
     * Right panel x is cardX + 208 + 20 + 12 = cardX + 240. With the right padding this leaves a
     * panel 440 - 16 - 240 = 184 units wide, which rightPanelW returns.
     */
    private int rightPanelX() {
        return hueX() + HUE_WIDTH + RIGHT_GAP;
    }

    private int rightPanelW() {
        return (cardX + CARD_WIDTH - PADDING) - rightPanelX();
    }

    /**
     * Copy row text is at cardY + 60 + 150 + 10 = cardY + 220; the cubes are drawn 4 units above
     * this line.
     */
    private int copyRowY() {
        return mainRowY() + SV_HEIGHT + 10;
    }

    /**
     * The chain continues: the presets label is at cardY + 238, the name input at cardY + 250, the
     * Saved Presets row at cardY + 250 + 16 + 6 = cardY + 272 and the status line at cardY + 272 +
     * 18 + 6 = cardY + 296, all above the bottom buttons at cardY + 326.
     */
    private int presetsTopY() {
        return copyRowY() + 18;
    }

    private int presetNameInputY() {
        return presetsTopY() + 12;
    }

    private int presetSelectButtonY() {
        return presetNameInputY() + PRESET_INPUT_HEIGHT + PRESET_ROW_GAP;
    }

    private int presetStatusY() {
        return presetSelectButtonY() + BUTTON_HEIGHT + PRESET_ROW_GAP;
    }

    /**
     * Centres the 308-wide modal: cardX + (440 - 308) / 2 = cardX + 66. Its top is fixed at cardY
     * + 70.
     */
    private int presetManagerX() {
        return cardX + (CARD_WIDTH - PRESET_MODAL_WIDTH) / 2;
    }

    private int presetManagerY() {
        return cardY + 70;
    }

    private int presetManagerListX() {
        return presetManagerX() + MODAL_PADDING;
    }

    /**
     * The list starts 18 units under the modal padding, leaving room for the title and divider. It
     * is 308 - 28 = 280 wide and 220 - 84 = 136 tall, enough for 6 rows of 22 plus the 2-unit
     * inset.
     */
    private int presetManagerListY() {
        return presetManagerY() + MODAL_PADDING + 18;
    }

    private int presetManagerListWidth() {
        return PRESET_MODAL_WIDTH - MODAL_PADDING * 2;
    }

    private int presetManagerListHeight() {
        return PRESET_MODAL_HEIGHT - 84;
    }

    /**
     * Centres the 324x182 import modal in the card, with an x offset of (440 - 324) / 2 = 58 and a
     * y offset of (360 - 182) / 2 = 89.
     */
    private int importDialogX() {
        return cardX + (CARD_WIDTH - IMPORT_MODAL_WIDTH) / 2;
    }

    private int importDialogY() {
        return cardY + (CARD_HEIGHT - IMPORT_MODAL_HEIGHT) / 2;
    }

    /**
     * Builds all state before the first render. It loads the scale and default position, seeds
     * colours and alphas from initialOverrides, selects the first channel, creates the widgets at
     * 0,0 and finally lays them out. initialOverrides may be null; every channel then starts from
     * the palette default.
     */
    public ColorPickerOverlay(
            int screenWidth,
            int screenHeight,
            ThemePalette basePalette,
            Map<String, Integer> initialOverrides,
            Consumer<Map<String, Integer>> onLiveChange,
            Consumer<Map<String, Integer>> onApply,
            Runnable onCancel
    ) {
        this.basePalette = basePalette;
        this.onLiveChange = onLiveChange;
        this.onApply = onApply;
        this.onCancel = onCancel;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        // Gives the config a presets map before any preset call; configThemePresets repeats the
        // same guard on every access.
        ChatFormatterConfig config = ConfigManager.getConfig();
        if (config.themePresets == null) {
            config.themePresets = new LinkedHashMap<>();
        }
        this.contentScale = UIScale.clamp(config.colorPickerScale);

        // Default position: near the top-right corner of the screen.
        int targetX = screenWidth - CARD_WIDTH - PADDING;
        int targetY = 40;
        // Example: on a 960x480 screen, targetX = 960 - 440 - 16 = 504 and cardY = max(16, min(40,
        // 480 - 376)) = 40. clampCardToScreen then applies the scaled size.
        this.cardX = Math.max(PADDING, targetX);
        this.cardY = Math.max(PADDING,
                Math.min(targetY, screenHeight - CARD_HEIGHT - PADDING));
        clampCardToScreen();

        // Seed per-channel state from palette defaults and any existing overrides.
        for (Channel channel : CHANNELS) {
            // Only the low 24 bits of an override are kept, with the alpha bits forced to 0xFF;
            // for example 0x80336699 becomes 0xFF336699. A present override also marks the channel
            // touched, so it is passed back unchanged on apply.
            Integer override = initialOverrides != null ? initialOverrides.get(channel.id()) : null;
            if (override != null) {
                // Overrides from preferences may omit alpha for translucent channels. Store
                // the channel as fully opaque initially; alpha override is re-read below.
                colors.put(channel.id(), 0xFF000000 | (override & 0x00FFFFFF));
                touched.add(channel.id());
            } else {
                colors.put(channel.id(), basePalette.defaultForChannel(channel.id()));
            }
        }
        // Alpha overrides are bytes converted to 0..1, clamped first: 300 loads as 1.0 and 200 as
        // about 0.784. Only channels listed in ALPHA_OVERRIDE_KEYS are read.
        for (Map.Entry<String, String> entry : ALPHA_OVERRIDE_KEYS.entrySet()) {
            String channelId = entry.getKey();
            String overrideKey = entry.getValue();
            Integer saved = initialOverrides != null ? initialOverrides.get(overrideKey) : null;
            if (saved != null) {
                channelAlphas.put(channelId, clampByte(saved) / 255f);
                touchedAlphas.add(channelId);
            }
        }

        // Selecting a channel and loading its HSV must happen before any render, because
        // getCurrentColor derives from hue, saturation and value rather than from the colors map.
        this.selectedChannel = CHANNELS.get(0).id();
        loadHsvFromSelected();

        // Buttons are created at 0,0 and placed by updateButtonPositions at the end of the
        // constructor. Each holds a method reference, so a click runs the matching action.
        this.applyButton = new Button(0, 0, BUTTON_WIDTH, BUTTON_HEIGHT, "Apply", this::confirmApply);
        this.cancelButton = new Button(0, 0, BUTTON_WIDTH, BUTTON_HEIGHT, "Cancel", this::confirmCancel);
        this.resetButton = new Button(0, 0, BUTTON_WIDTH, BUTTON_HEIGHT, "Reset", this::resetSelectedChannel);
        this.presetSelectButton = new Button(0, 0, PRESET_PICKER_WIDTH, BUTTON_HEIGHT, "Saved Presets", this::openPresetManager);
        this.savePresetButton = new Button(0, 0, PRESET_SAVE_WIDTH, BUTTON_HEIGHT, "Save", this::saveCurrentPreset);
        this.exportPresetButton = new Button(0, 0, PRESET_CODE_WIDTH, BUTTON_HEIGHT, "Copy Code", this::exportPresetCode);
        this.importPresetButton = new Button(0, 0, PRESET_CODE_WIDTH, BUTTON_HEIGHT, "Import", this::openImportDialog);
        this.presetNameInput = new SimpleTextInputComponent(0, 0, 160, PRESET_INPUT_HEIGHT, "Preset name...");
        presetNameInput.setTextYOffset(1);
        this.presetManagerApplyButton = new Button(0, 0, PRESET_MODAL_BUTTON_WIDTH, BUTTON_HEIGHT, "Apply", this::applyManagerSelectedPreset);
        this.presetManagerRemoveButton = new Button(0, 0, PRESET_MODAL_BUTTON_WIDTH + 8, BUTTON_HEIGHT, "Remove", this::removeManagerSelectedPreset);
        this.presetManagerDoneButton = new Button(0, 0, PRESET_MODAL_BUTTON_WIDTH, BUTTON_HEIGHT, "Done", this::closePresetManager);
        this.importConfirmButton = new Button(0, 0, PRESET_MODAL_BUTTON_WIDTH, BUTTON_HEIGHT, "Import", this::importPresetCode);
        this.importCancelButton = new Button(0, 0, PRESET_MODAL_BUTTON_WIDTH, BUTTON_HEIGHT, "Cancel", this::closeImportDialog);
        this.importNameInput = new SimpleTextInputComponent(0, 0, 160, PRESET_INPUT_HEIGHT, "Preset name...");
        importNameInput.setTextYOffset(1);
        // The import name field gets a max length of 48 and the code field 1024, which limits how
        // much pasted text reaches decodePresetPayload.
        importNameInput.setMaxLength(48);
        this.importCodeInput = new SimpleTextInputComponent(0, 0, IMPORT_MODAL_WIDTH - MODAL_PADDING * 2, PRESET_INPUT_HEIGHT, "Paste preset code...");
        importCodeInput.setTextYOffset(1);
        importCodeInput.setMaxLength(1024);
        updateButtonPositions();
    }

    /**
     * Recomputes every widget's absolute card-local position from cardX/cardY. It must run after
     * any change to the origin, or button hit tests use stale rectangles. Bottom row: y = cardY +
     * 360 - 16 - 18 = cardY + 326, Apply at cardX + 360, Cancel at cardX + 360 - 64 - 8 = cardX +
     * 288, Reset at cardX + 16.
     */
    private void updateButtonPositions() {
        int buttonRowY = cardY + CARD_HEIGHT - PADDING - BUTTON_HEIGHT;
        int applyX = cardX + CARD_WIDTH - PADDING - BUTTON_WIDTH;
        int cancelX = applyX - BUTTON_WIDTH - BUTTON_CLUSTER_GAP;
        int resetX = cardX + PADDING;

        applyButton.setPosition(applyX, buttonRowY);
        cancelButton.setPosition(cancelX, buttonRowY);
        resetButton.setPosition(resetX, buttonRowY);

        int presetX = cardX + PADDING;
        int presetNameY = presetNameInputY();
        // With nameWidth 268 the row fills the interior exactly: Save at cardX + 290 (width 56)
        // and Copy Code at cardX + 352 (width 72), ending at cardX + 424 = cardX + 440 - 16. Both
        // buttons start one unit higher than the input, so their 18-unit height centres on its 16.
        int nameWidth = 268;
        presetNameInput.setPosition(presetX, presetNameY);
        presetNameInput.setSize(nameWidth, PRESET_INPUT_HEIGHT);

        int saveX = presetX + nameWidth + PRESET_BUTTON_GAP;
        savePresetButton.setPosition(saveX, presetNameY - 1);
        savePresetButton.setSize(PRESET_SAVE_WIDTH, BUTTON_HEIGHT);
        int exportX = saveX + PRESET_SAVE_WIDTH + PRESET_BUTTON_GAP;
        exportPresetButton.setPosition(exportX, presetNameY - 1);
        exportPresetButton.setSize(PRESET_CODE_WIDTH, BUTTON_HEIGHT);

        int selectY = presetSelectButtonY();
        presetSelectButton.setPosition(presetX, selectY);
        presetSelectButton.setSize(PRESET_PICKER_WIDTH, BUTTON_HEIGHT);
        presetSelectButton.setText("Saved Presets");
        // Import is right-aligned on the Saved Presets row at cardX + 440 - 16 - 72 = cardX + 352,
        // lining up with Copy Code above it.
        int importX = cardX + CARD_WIDTH - PADDING - PRESET_CODE_WIDTH;
        importPresetButton.setPosition(importX, selectY);
        importPresetButton.setSize(PRESET_CODE_WIDTH, BUTTON_HEIGHT);

        layoutPresetManager();
        layoutImportDialog();
    }

    /**
     * Example: at scale 1 on a 960-wide screen, x may range over 0..520. At scale 1.5 the card is
     * 660 wide, so on a 480-wide screen the range becomes -180..0 and any part of the card can be
     * dragged into view.
     */
    private void clampCardToScreen() {
        int effW = Math.max(1, Math.round(CARD_WIDTH * contentScale));
        int effH = Math.max(1, Math.round(CARD_HEIGHT * contentScale));
        int[] xRange = pickerPositionRange(effW, screenWidth);
        int[] yRange = pickerPositionRange(effH, screenHeight);
        cardX = Math.max(xRange[0], Math.min(cardX, xRange[1]));
        cardY = Math.max(yRange[0], Math.min(cardY, yRange[1]));
    }

    /**
     * Legal card origin range along one axis for a content size of
     * {@code effSize} (already multiplied by contentScale) inside a viewport
     * of {@code viewport} pixels. At or under the viewport, we constrain the
     * card fully on-screen; over the viewport, we let it slide so the full
     * content becomes reachable while dragging.
     */
    private static int[] pickerPositionRange(int effSize, int viewport) {
        if (effSize <= viewport) return new int[]{0, viewport - effSize};
        return new int[]{viewport - effSize, 0};
    }

    /**
     * Persists at once. It is called on a scale reset and at the end of a shift-drag, not on every
     * drag step.
     */
    private void saveScale() {
        ConfigManager.getConfig().colorPickerScale = contentScale;
        ConfigManager.saveConfig();
    }

    /**
     * Draws the card with contentScale applied. The mouse is mapped to local coordinates once, so
     * hover tests compare against the unscaled layout.
     */
    public void render(class_332 ctx, int mouseX, int mouseY, float delta) {
        // All picker interaction hit-tests are in unscaled card-local space,
        // so convert the incoming screen mouse coords once and reuse the
        // local ints everywhere below.
        int localMouseX = (int) UIScale.toLocalX(mouseX, contentScale, cardX);
        int localMouseY = (int) UIScale.toLocalY(mouseY, contentScale, cardY);

        // The try/finally keeps each push paired with its pop, even if a draw step throws.
        UIScale.push(ctx, contentScale, cardX, cardY);
        try {
            Theme.dropShadow(ctx, cardX, cardY, CARD_WIDTH, CARD_HEIGHT);
            Theme.panel(ctx, cardX, cardY, CARD_WIDTH, CARD_HEIGHT, Theme.SURFACE_RAISED, true);
            ctx.method_25294(cardX, cardY, cardX + 3, cardY + CARD_HEIGHT, Theme.ACCENT);

            class_310 mc = class_310.method_1551();
            if (mc.field_1772 != null) {
                ctx.method_51439(mc.field_1772, class_2561.method_43470("§lCustom Theme"), cardX + PADDING, cardY + 10, Theme.TEXT_PRIMARY, false);
            }

            // Sections draw in a fixed order. The modals come after the main controls so they
            // paint over them, and the grip comes last so it stays visible.
            renderChannelTabs(ctx, localMouseX, localMouseY);
            renderSvSquare(ctx);
            renderHueSlider(ctx);
            renderRightPanel(ctx);
            renderCopyRow(ctx, localMouseX, localMouseY);
            renderPresetsSection(ctx, localMouseX, localMouseY);

            applyButton.render(ctx, localMouseX, localMouseY);
            cancelButton.render(ctx, localMouseX, localMouseY);
            resetButton.render(ctx, localMouseX, localMouseY);
            presetSelectButton.render(ctx, localMouseX, localMouseY);
            savePresetButton.render(ctx, localMouseX, localMouseY);
            exportPresetButton.render(ctx, localMouseX, localMouseY);
            importPresetButton.render(ctx, localMouseX, localMouseY);
            presetNameInput.render(ctx, localMouseX, localMouseY, delta);

            // The else-if draws at most one modal, even if both flags were somehow set.
            if (showPresetManager) {
                renderPresetManager(ctx, localMouseX, localMouseY, delta);
            } else if (showImportDialog) {
                renderImportDialog(ctx, localMouseX, localMouseY, delta);
            }

            drawScaleGrip(ctx);
        } finally {
            UIScale.pop(ctx, contentScale);
        }
    }

    /**
     * Bottom-right scale grip: a small diagonal chevron in the card's
     * bottom-right corner that shift-drag uses to resize the entire card.
     */
    private void drawScaleGrip(class_332 ctx) {
        int baseX = cardX + CARD_WIDTH - 4;
        int baseY = cardY + CARD_HEIGHT - 4;
        // Each pass places one dot on the bottom edge and one on the right edge at offsets 0, 3
        // and 6, 4 units in from the corner. The offset-0 dots coincide, giving five dots in all.
        for (int i = 0; i < 3; i++) {
            int offset = i * 3;
            ctx.method_25294(baseX - offset - 1, baseY - 1, baseX - offset, baseY, SCALE_GRIP_COLOR);
            ctx.method_25294(baseX - 1, baseY - offset - 1, baseX, baseY - offset, SCALE_GRIP_COLOR);
        }
    }

    /**
     * An inclusive 14x14 square from cardX + 426 to cardX + 440. It sits clear of the Apply
     * button, which ends at cardX + 424 and cardY + 344.
     */
    private boolean isInScaleGrip(double localMouseX, double localMouseY) {
        int gripX = cardX + CARD_WIDTH - SCALE_GRIP_SIZE;
        int gripY = cardY + CARD_HEIGHT - SCALE_GRIP_SIZE;
        return localMouseX >= gripX && localMouseX <= cardX + CARD_WIDTH
                && localMouseY >= gripY && localMouseY <= cardY + CARD_HEIGHT;
    }

    /**
     * Tab width is (408 - 3 * 6) / 4 = 97 after integer division, with tabs at cardY + 30.
     * tryClickChannelTab repeats this exact geometry, so the two must change together.
     */
    private void renderChannelTabs(class_332 ctx, int mouseX, int mouseY) {
        class_310 mc = class_310.method_1551();
        int count = CHANNELS.size();
        int totalGap = TAB_GAP * (count - 1);
        int interior = CARD_WIDTH - PADDING * 2;
        int tabWidth = (interior - totalGap) / count;
        int tabX = cardX + PADDING;
        int tabY = cardY + TITLE_ROW + 6;
        for (Channel channel : CHANNELS) {
            boolean isSelected = channel.id().equals(selectedChannel);
            boolean isHovered = mouseX >= tabX && mouseX <= tabX + tabWidth
                    && mouseY >= tabY && mouseY <= tabY + TAB_HEIGHT;
            int bg = isSelected ? Theme.SURFACE_PRESSED : (isHovered ? Theme.SURFACE_HOVER : Theme.SURFACE);
            ctx.method_25294(tabX, tabY, tabX + tabWidth, tabY + TAB_HEIGHT, bg);

            // Channel-tint accent stripe on the left edge — lets users see each
            // channel's current colour even without hovering. The full-opacity
            // RGB goes on the stripe; alpha is irrelevant for identity.
            int chipColor = colors.getOrDefault(channel.id(), Theme.ACCENT);
            ctx.method_25294(tabX, tabY, tabX + 3, tabY + TAB_HEIGHT, chipColor);

            Theme.border(ctx, tabX, tabY, tabWidth, TAB_HEIGHT, isSelected ? Theme.BORDER_FOCUSED : Theme.BORDER);
            if (mc.field_1772 != null) {
                String label = channel.label();
                int textColor = isSelected ? Theme.TEXT_PRIMARY : Theme.TEXT_SECONDARY;
                int labelWidth = mc.field_1772.method_1727(label);
                // Centres the label within the tab width less the 6 units reserved at the left for
                // the colour stripe and a margin; the +1 on y moves the text down one unit.
                int labelX = tabX + 6 + (tabWidth - 6 - labelWidth) / 2;
                int labelY = tabY + (TAB_HEIGHT - mc.field_1772.field_2000) / 2 + 1;
                ctx.method_51433(mc.field_1772, label, labelX, labelY, textColor, false);
            }
            tabX += tabWidth + TAB_GAP;
        }
    }

    /**
     * Reads only the hue field for the gradient and saturation/value for the marker, so it always
     * reflects the HSV state rather than the colors map.
     */
    private void renderSvSquare(class_332 ctx) {
        int x = svX();
        int y = svY();

        // Horizontal gradient from white → pure hue; each column then fades
        // vertically down to opaque black. MC's gradient primitives are per-rect,
        // so we draw the SV square as 180 thin vertical stripes.
        int hueArgb = HsvColor.toRgb(hue, 1f, 1f);
        for (int i = 0; i < SV_WIDTH; i++) {
            // t runs over 0..1 across the 180 columns (i / 179): the leftmost column's top is
            // white and the rightmost is the pure hue. Column 90, for example, blends about 50.3%
            // toward the hue.
            float t = (float) i / (SV_WIDTH - 1);
            int top = lerpColor(0xFFFFFFFF, hueArgb, t);
            Theme.verticalGradient(ctx, x + i, y, x + i + 1, y + SV_HEIGHT, top, 0xFF000000);
        }
        Theme.border(ctx, x - 1, y - 1, SV_WIDTH + 2, SV_HEIGHT + 2, Theme.BORDER);

        // Crosshair marker: exact location implied by (saturation, value).
        int cx = x + Math.round(saturation * (SV_WIDTH - 1));
        // Inverse of applySvFromMouse. Saturation 1 lands on column 179 and value 1 on the top
        // row; s = 0.5, v = 0.25 gives an offset of (round(89.5), round(111.75)) = (90, 112).
        int cy = y + Math.round((1f - value) * (SV_HEIGHT - 1));
        int r = 4;
        // Two nested outlines, a black 8x8 and a white 6x6, keep the marker visible over both
        // light and dark areas.
        Theme.border(ctx, cx - r, cy - r, r * 2, r * 2, 0xFF000000);
        Theme.border(ctx, cx - r + 1, cy - r + 1, r * 2 - 2, r * 2 - 2, 0xFFFFFFFF);
    }

    private void renderHueSlider(class_332 ctx) {
        int x = hueX();
        int y = svY();
        // MC has no direct "rainbow" fill, so stack six vertical gradient
        // segments between the primary hue stops. Each segment is
        // SV_HEIGHT/6 → 25 px tall; the last one absorbs any remainder.
        int[] stops = {
                0xFFFF0000, // red
                0xFFFFFF00, // yellow
                0xFF00FF00, // green
                0xFF00FFFF, // cyan
                0xFF0000FF, // blue
                0xFFFF00FF, // magenta
                0xFFFF0000  // red again for boundary stitching
        };
        // With SV_HEIGHT 150 each segment is 25 units and remainder is 0. If SV_HEIGHT became 152,
        // the last segment would be 27 units, so the bar still ends exactly at the bottom.
        int segment = SV_HEIGHT / 6;
        int remainder = SV_HEIGHT - segment * 6;
        int runningY = y;
        for (int i = 0; i < 6; i++) {
            int h = segment + (i == 5 ? remainder : 0);
            Theme.verticalGradient(ctx, x, runningY, x + HUE_WIDTH, runningY + h, stops[i], stops[i + 1]);
            runningY += h;
        }
        Theme.border(ctx, x - 1, y - 1, HUE_WIDTH + 2, SV_HEIGHT + 2, Theme.BORDER);

        // Marker: a horizontal bar at the current hue.
        int markerY = y + Math.round(hue * (SV_HEIGHT - 1));
        // Hue 0 sits at the top red stop and 1 at the bottom; the marker is a black-white-black
        // band three units tall across the bar plus 2 units either side.
        ctx.method_25294(x - 2, markerY - 1, x + HUE_WIDTH + 2, markerY, 0xFF000000);
        ctx.method_25294(x - 2, markerY, x + HUE_WIDTH + 2, markerY + 1, 0xFFFFFFFF);
        ctx.method_25294(x - 2, markerY + 1, x + HUE_WIDTH + 2, markerY + 2, 0xFF000000);
    }

    /**
     * The vertical walk here is swatch 40, gap 6, caption, +4, hex field 14, +4, RGB line, +6,
     * alpha section. hexFieldY and alphaBarY recompute it for hit testing, so changing one spacing
     * means changing those helpers too.
     */
    private void renderRightPanel(class_332 ctx) {
        class_310 mc = class_310.method_1551();
        int panelX = rightPanelX();
        int panelW = rightPanelW();
        int panelY = svY();
        int argb = getCurrentColor();

        // Preview swatch — 40px tall to make live changes feel prominent.
        int swatchH = 40;
        drawCheckerboard(ctx, panelX, panelY, panelW, swatchH);
        // For translucent channels, preview the chosen alpha too so users see before applying.
        int previewArgb = selectedSupportsAlpha()
                ? ((Math.round(currentChannelAlpha() * 255f) & 0xFF) << 24) | (argb & 0x00FFFFFF)
                : argb;
        // For translucent channels the preview uses the chosen alpha. For example, alpha 0.5 gives
        // round(127.5) = 128, so RGB 0x336699 previews as 0x80336699 over the checkerboard.
        ctx.method_25294(panelX, panelY, panelX + panelW, panelY + swatchH, previewArgb);
        Theme.border(ctx, panelX, panelY, panelW, swatchH, Theme.BORDER);

        // Without a font only the swatch is drawn; tryFocusHexField also refuses focus in that
        // case.
        if (mc.field_1772 == null) return;
        Channel ch = activeChannel();

        int y = panelY + swatchH + 6;
        ctx.method_51433(mc.field_1772, "§7Editing: §f" + (ch != null ? ch.label() : selectedChannel),
                panelX, y, Theme.TEXT_PRIMARY, false);
        y += mc.field_1772.field_2000 + 4;

        // Hex field: "Hex " label + bordered value box.
        renderHexField(ctx, panelX, y, panelW, argb);
        y += HEX_FIELD_HEIGHT + 4;

        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        ctx.method_51433(mc.field_1772,
                String.format("R %3d  G %3d  B %3d", r, g, b),
                panelX, y, Theme.TEXT_SECONDARY, false);
        y += mc.field_1772.field_2000 + 6;

        if (selectedSupportsAlpha()) {
            renderAlphaSlider(ctx, panelX, y, panelW);
        } else {
            ctx.method_51433(mc.field_1772, "§7Click hex to edit,", panelX, y, Theme.TEXT_MUTED, false);
            y += mc.field_1772.field_2000 + 1;
            ctx.method_51433(mc.field_1772, "§7or drag the square.", panelX, y, Theme.TEXT_MUTED, false);
        }
    }

    /**
     * The field starts after the measured width of "Hex " (with its trailing space) while only
     * "Hex" is drawn, leaving a gap. tryFocusHexField measures the same string, so clicks line up
     * with the box.
     */
    private void renderHexField(class_332 ctx, int x, int y, int w, int currentArgb) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1772 == null) return;
        String labelText = "Hex ";
        int labelW = mc.field_1772.method_1727(labelText);
        ctx.method_51433(mc.field_1772, "§7Hex", x, y + 3, Theme.TEXT_SECONDARY, false);

        int fieldX = x + labelW;
        int fieldW = w - labelW;
        int fieldY = y;
        int fieldH = HEX_FIELD_HEIGHT;
        ctx.method_25294(fieldX, fieldY, fieldX + fieldW, fieldY + fieldH, Theme.SURFACE_DEEP);
        Theme.border(ctx, fieldX, fieldY, fieldW, fieldH, hexFocused ? Theme.BORDER_FOCUSED : Theme.BORDER);

        // While focused, the buffer is shown padded to six with underscores, so "AB" shows as
        // "#AB____". Otherwise the field shows the live colour's six-digit hex.
        String displayed = "#" + (hexFocused ? padToSix(hexBuffer) : hexString(currentArgb));
        ctx.method_51433(mc.field_1772, displayed, fieldX + 4, fieldY + 3, hexFocused ? Theme.TEXT_PRIMARY : Theme.TEXT_SECONDARY, false);

        if (hexFocused) {
            String caretText = "#" + hexBuffer;
            // The caret follows only the typed characters, measured on "#" + buffer. It is hidden
            // if it would come within 2 units of the field's right edge.
            int caretX = fieldX + 4 + mc.field_1772.method_1727(caretText);
            if (caretX < fieldX + fieldW - 2) {
                ctx.method_25294(caretX, fieldY + 2, caretX + 1, fieldY + fieldH - 2, Theme.ACCENT);
            }
        }
    }

    /**
     * The caption rounds alpha to a percentage, so 0.784 shows as 78%. The bar sits one font line
     * plus 2 units below the caption.
     */
    private void renderAlphaSlider(class_332 ctx, int x, int y, int w) {
        class_310 mc = class_310.method_1551();
        float alpha = currentChannelAlpha();
        if (mc.field_1772 != null) {
            String caption = String.format("§7Alpha §f%d%%", Math.round(alpha * 100f));
            ctx.method_51433(mc.field_1772, caption, x, y, Theme.TEXT_SECONDARY, false);
        }
        int barY = y + (mc.field_1772 != null ? mc.field_1772.field_2000 + 2 : 10);
        int barH = ALPHA_BAR_HEIGHT;
        drawCheckerboard(ctx, x, barY, w, barH);
        int rgb = getCurrentColor() & 0x00FFFFFF;
        drawHorizontalAlphaGradient(ctx, x, barY, w, barH, rgb);
        Theme.border(ctx, x, barY, w, barH, Theme.BORDER);

        // Handle
        int handleX = x + Math.round(alpha * (w - 1));
        // The handle position mirrors applyAlphaFromMouse: alpha 1 lands at x + w - 1, which is x
        // + 183 for the 184-wide panel.
        ctx.method_25294(handleX - 1, barY - 2, handleX, barY + barH + 2, 0xFF000000);
        ctx.method_25294(handleX, barY - 2, handleX + 1, barY + barH + 2, 0xFFFFFFFF);
        ctx.method_25294(handleX + 1, barY - 2, handleX + 2, barY + barH + 2, 0xFF000000);
    }

    /**
     * Cubes start after the measured width of "Copy from: " (or 48 units without a font) and step
     * by 17 units; tryClickCopyCube uses the same numbers. The cube of the channel being edited
     * gets the accent border.
     */
    private void renderCopyRow(class_332 ctx, int mouseX, int mouseY) {
        class_310 mc = class_310.method_1551();
        int rowY = copyRowY();
        if (mc.field_1772 != null) {
            ctx.method_51433(mc.field_1772, "§7Copy from:", cardX + PADDING, rowY, Theme.TEXT_MUTED, false);
        }
        int startX = cardX + PADDING + (mc.field_1772 != null ? mc.field_1772.method_1727("Copy from: ") : 48);
        int cubeY = rowY - 4;
        int cubeX = startX;
        for (Channel channel : CHANNELS) {
            boolean isActive = channel.id().equals(selectedChannel);
            boolean isHovered = mouseX >= cubeX && mouseX <= cubeX + COPY_CUBE_SIZE
                    && mouseY >= cubeY && mouseY <= cubeY + COPY_CUBE_SIZE;
            int color = colors.getOrDefault(channel.id(), Theme.ACCENT);
            ctx.method_25294(cubeX, cubeY, cubeX + COPY_CUBE_SIZE, cubeY + COPY_CUBE_SIZE, color);
            int borderColor = isActive ? Theme.ACCENT : (isHovered ? Theme.BORDER_FOCUSED : Theme.BORDER);
            Theme.border(ctx, cubeX, cubeY, COPY_CUBE_SIZE, COPY_CUBE_SIZE, borderColor);
            cubeX += COPY_CUBE_SIZE + COPY_CUBE_GAP;
        }
    }

    /**
     * The summary pluralises the count: 1 gives "1 saved preset." and 3 gives "3 saved presets.".
     * The status line appears only while a message is still live.
     */
    private void renderPresetsSection(class_332 ctx, int mouseX, int mouseY) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1772 == null) return;

        int sectionX = cardX + PADDING;
        int sectionY = presetsTopY();
        int sectionW = CARD_WIDTH - PADDING * 2;
        int dividerY = sectionY - 6;
        Theme.fadeDivider(ctx, sectionX, sectionX + sectionW, dividerY, Theme.BORDER);

        ctx.method_51433(mc.field_1772, "§7Presets", sectionX, sectionY, Theme.TEXT_SECONDARY, false);
        int presetCount = configThemePresets().size();
        String summary = presetCount == 0
                ? "No saved presets yet."
                : presetCount + " saved preset" + (presetCount == 1 ? "" : "s") + ".";
        ctx.method_51433(mc.field_1772, summary, sectionX + 48, sectionY, Theme.TEXT_MUTED, false);

        String status = activePresetStatus();
        if (!status.isEmpty()) {
            ctx.method_51433(mc.field_1772, status, sectionX, presetStatusY(), Theme.TEXT_MUTED, false);
        }
    }

    /**
     * Done sits at the left. Remove (74 wide) is right-aligned at modalX + 308 - 14 - 74 = modalX
     * + 220, and Apply sits 6 units to its left at modalX + 148. All three share y = modalY + 220
     * - 14 - 18 = modalY + 188.
     */
    private void layoutPresetManager() {
        int modalX = presetManagerX();
        int modalY = presetManagerY();
        int buttonY = modalY + PRESET_MODAL_HEIGHT - MODAL_PADDING - BUTTON_HEIGHT;
        presetManagerDoneButton.setPosition(modalX + MODAL_PADDING, buttonY);
        presetManagerApplyButton.setPosition(
                modalX + PRESET_MODAL_WIDTH - MODAL_PADDING - presetManagerRemoveButton.getWidth() - 6 - presetManagerApplyButton.getWidth(),
                buttonY
        );
        presetManagerRemoveButton.setPosition(
                modalX + PRESET_MODAL_WIDTH - MODAL_PADDING - presetManagerRemoveButton.getWidth(),
                buttonY
        );
    }

    /**
     * The name field is placed at modalY + 52 and the code field at modalY + 92, each 296 wide.
     * Import is right-aligned at modalX + 244, with Cancel 6 units to its left at modalX + 172, on
     * y = modalY + 150.
     */
    private void layoutImportDialog() {
        int modalX = importDialogX();
        int modalY = importDialogY();
        int fieldX = modalX + MODAL_PADDING;
        int fieldWidth = IMPORT_MODAL_WIDTH - MODAL_PADDING * 2;

        importNameInput.setPosition(fieldX, modalY + 52);
        importNameInput.setSize(fieldWidth, PRESET_INPUT_HEIGHT);

        importCodeInput.setPosition(fieldX, modalY + 92);
        importCodeInput.setSize(fieldWidth, PRESET_INPUT_HEIGHT);

        int buttonY = modalY + IMPORT_MODAL_HEIGHT - MODAL_PADDING - BUTTON_HEIGHT;
        importCancelButton.setPosition(modalX + IMPORT_MODAL_WIDTH - MODAL_PADDING - importConfirmButton.getWidth() - 6 - importCancelButton.getWidth(), buttonY);
        importConfirmButton.setPosition(modalX + IMPORT_MODAL_WIDTH - MODAL_PADDING - importConfirmButton.getWidth(), buttonY);
    }

    /**
     * Opening clears all text focus so keystrokes reach the modal. The selection falls back from
     * the existing highlight to the last loaded preset, then to the first key in the map's
     * iteration order; scroll is then clamped and moved so that row is visible.
     */
    private void openPresetManager() {
        showImportDialog = false;
        showPresetManager = true;
        blurHexField();
        presetNameInput.setFocused(false);
        importNameInput.setFocused(false);
        importCodeInput.setFocused(false);
        if (managerSelectedPresetName == null || managerSelectedPresetName.isBlank()) {
            managerSelectedPresetName = selectedPresetName;
        }
        if ((managerSelectedPresetName == null || managerSelectedPresetName.isBlank()) && !configThemePresets().isEmpty()) {
            managerSelectedPresetName = new ArrayList<>(configThemePresets().keySet()).get(0);
        }
        clampPresetManagerScroll();
        ensureManagerSelectionVisible();
    }

    private void closePresetManager() {
        showPresetManager = false;
    }

    /**
     * Prefills the name from the last loaded preset, otherwise from the trimmed text in the main
     * name field. It clears the code so an earlier paste isn't reused. The name field gets focus
     * first; Tab or Enter moves to the code field.
     */
    private void openImportDialog() {
        showPresetManager = false;
        showImportDialog = true;
        blurHexField();
        presetNameInput.setFocused(false);
        importNameInput.setText(selectedPresetName != null && !selectedPresetName.isBlank()
                ? selectedPresetName
                : (presetNameInput.getText() != null ? presetNameInput.getText().trim() : ""));
        importCodeInput.setText("");
        importNameInput.setFocused(true);
        importCodeInput.setFocused(false);
        setPresetStatus("Name the preset, then paste the shared code.");
    }

    private void closeImportDialog() {
        showImportDialog = false;
        importNameInput.setFocused(false);
        importCodeInput.setFocused(false);
    }

    /**
     * Draws a dim layer reaching 4096 units past each card edge, then the modal panel, the rows in
     * the visible window and, when there are more than six presets, a scrollbar.
     */
    private void renderPresetManager(class_332 ctx, int mouseX, int mouseY, float delta) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1772 == null) return;
        int modalX = presetManagerX();
        int modalY = presetManagerY();
        int listX = presetManagerListX();
        int listY = presetManagerListY();
        int listW = presetManagerListWidth();
        int listH = presetManagerListHeight();

        ctx.method_25294(cardX - 4096, cardY - 4096, cardX + CARD_WIDTH + 4096, cardY + CARD_HEIGHT + 4096, 0x70000000);
        Theme.dropShadow(ctx, modalX, modalY, PRESET_MODAL_WIDTH, PRESET_MODAL_HEIGHT);
        Theme.panel(ctx, modalX, modalY, PRESET_MODAL_WIDTH, PRESET_MODAL_HEIGHT, Theme.SURFACE_RAISED, true);

        int titleX = modalX + MODAL_PADDING;
        int titleY = modalY + MODAL_PADDING;
        ctx.method_51439(mc.field_1772, class_2561.method_43470("§lSaved Presets"), titleX, titleY + 2, Theme.TEXT_PRIMARY, false);
        Theme.fadeDivider(ctx, titleX, modalX + PRESET_MODAL_WIDTH - MODAL_PADDING, titleY + 20, Theme.BORDER);

        ctx.method_25294(listX, listY, listX + listW, listY + listH, Theme.SURFACE_DEEP);
        Theme.border(ctx, listX, listY, listW, listH, Theme.BORDER);

        List<Map.Entry<String, Map<String, Integer>>> presets = presetEntries();
        if (!presets.isEmpty()) {
            clampPresetManagerScroll();
            // Rows start at presetManagerScroll; the break covers a window that runs past the end
            // of the list.
            int visible = Math.min(PRESET_LIST_VISIBLE_ROWS, presets.size());
            for (int row = 0; row < visible; row++) {
                int index = presetManagerScroll + row;
                if (index >= presets.size()) {
                    break;
                }
                Map.Entry<String, Map<String, Integer>> entry = presets.get(index);
                String name = entry.getKey();
                int rowX = listX + 2;
                int rowY = listY + 2 + row * PRESET_LIST_ROW_HEIGHT;
                // Rows lose 6 units of width when the scrollbar is shown. handlePresetManagerClick
                // computes the same width, so a click on the bar never selects a row.
                int rowW = listW - 4 - (presets.size() > PRESET_LIST_VISIBLE_ROWS ? 6 : 0);
                boolean hovered = within(mouseX, mouseY, rowX, rowY, rowW, PRESET_LIST_ROW_HEIGHT - 1);
                boolean selected = name.equals(managerSelectedPresetName);
                if (hovered || selected) {
                    // A selected row uses the hover shade plus a focused border, while a hovered
                    // unselected row uses the plain surface shade.
                    int bg = hovered && !selected ? Theme.SURFACE : Theme.SURFACE_HOVER;
                    ctx.method_25294(rowX, rowY, rowX + rowW, rowY + PRESET_LIST_ROW_HEIGHT - 1, bg);
                }
                if (selected) {
                    Theme.border(ctx, rowX, rowY, rowW, PRESET_LIST_ROW_HEIGHT - 1, Theme.BORDER_FOCUSED);
                }
                int chipColor = presetChipColor(entry.getValue());
                ctx.method_25294(rowX + 4, rowY + 4, rowX + 8, rowY + PRESET_LIST_ROW_HEIGHT - 5, chipColor);
                int textColor = presetNameColor(entry.getValue());
                ctx.method_51433(mc.field_1772, name, rowX + 14, rowY + 8, textColor, false);
            }

            if (presets.size() > PRESET_LIST_VISIBLE_ROWS) {
                int trackX = listX + listW - 4;
                int trackY = listY + 2;
                int trackH = listH - 4;
                ctx.method_25294(trackX, trackY, trackX + 2, trackY + trackH, Theme.BEVEL_SHADOW);
                // Example with 10 presets: the track is 132 tall, the thumb max(16, 132 * 6 / 10)
                // = 79, travel 53 and max scroll 4. At scroll 2 the thumb sits 2 * 53 / 4 = 26
                // units down.
                int thumbH = Math.max(16, trackH * PRESET_LIST_VISIBLE_ROWS / presets.size());
                int travel = trackH - thumbH;
                int maxScroll = presetListMaxScroll();
                int thumbY = maxScroll == 0 ? trackY : trackY + presetManagerScroll * travel / maxScroll;
                ctx.method_25294(trackX, thumbY, trackX + 2, thumbY + thumbH, Theme.ACCENT_SOFT);
            }
        } else {
            ctx.method_51433(mc.field_1772, "No presets saved yet.", listX + 10, listY + 12, Theme.TEXT_MUTED, false);
        }

        String status = activePresetStatus();
        if (!status.isEmpty()) {
            // The status sits just above the button row, one line height plus 5 units up.
            ctx.method_51433(mc.field_1772, status, modalX + MODAL_PADDING, modalY + PRESET_MODAL_HEIGHT - MODAL_PADDING - BUTTON_HEIGHT - mc.field_1772.field_2000 - 5, Theme.TEXT_MUTED, false);
        }

        presetManagerDoneButton.render(ctx, mouseX, mouseY);
        presetManagerApplyButton.render(ctx, mouseX, mouseY);
        presetManagerRemoveButton.render(ctx, mouseX, mouseY);
    }

    private void renderImportDialog(class_332 ctx, int mouseX, int mouseY, float delta) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1772 == null) return;
        int modalX = importDialogX();
        int modalY = importDialogY();
        int textX = modalX + MODAL_PADDING;

        ctx.method_25294(cardX - 4096, cardY - 4096, cardX + CARD_WIDTH + 4096, cardY + CARD_HEIGHT + 4096, 0x70000000);
        Theme.dropShadow(ctx, modalX, modalY, IMPORT_MODAL_WIDTH, IMPORT_MODAL_HEIGHT);
        Theme.panel(ctx, modalX, modalY, IMPORT_MODAL_WIDTH, IMPORT_MODAL_HEIGHT, Theme.SURFACE_RAISED, true);

        ctx.method_51439(mc.field_1772, class_2561.method_43470("§lImport Preset"), textX, modalY + MODAL_PADDING + 2, Theme.TEXT_PRIMARY, false);
        Theme.fadeDivider(ctx, textX, modalX + IMPORT_MODAL_WIDTH - MODAL_PADDING, modalY + MODAL_PADDING + 20, Theme.BORDER);

        // Captions at +41 and +81 sit 11 units above the fields that layoutImportDialog places at
        // +52 and +92. The status at +118 falls between the code field and the buttons at +150.
        ctx.method_51433(mc.field_1772, "§7Preset Name", textX, modalY + 41, Theme.TEXT_SECONDARY, false);
        importNameInput.render(ctx, mouseX, mouseY, delta);

        ctx.method_51433(mc.field_1772, "§7Preset Code", textX, modalY + 81, Theme.TEXT_SECONDARY, false);
        importCodeInput.render(ctx, mouseX, mouseY, delta);

        String status = activePresetStatus();
        if (!status.isEmpty()) {
            ctx.method_51433(mc.field_1772, status, textX, modalY + 118, Theme.TEXT_MUTED, false);
        }

        importCancelButton.render(ctx, mouseX, mouseY);
        importConfirmButton.render(ctx, mouseX, mouseY);
    }

    /**
     * Messages that have expired or were never set read as empty, which every caller treats as
     * nothing to draw.
     */
    private String activePresetStatus() {
        if (presetStatusUntil <= System.currentTimeMillis()) {
            return "";
        }
        return presetStatus;
    }

    /**
     * Each call restarts the three-second window; a null message is stored as an empty string.
     */
    private void setPresetStatus(String message) {
        this.presetStatus = message != null ? message : "";
        this.presetStatusUntil = System.currentTimeMillis() + STATUS_DURATION_MS;
    }

    /**
     * Returns the live config map, not a copy. put and remove here change the config directly, and
     * the change is persisted only when ConfigManager.saveConfig runs.
     */
    private Map<String, Map<String, Integer>> configThemePresets() {
        ChatFormatterConfig config = ConfigManager.getConfig();
        if (config.themePresets == null) {
            config.themePresets = new LinkedHashMap<>();
        }
        return config.themePresets;
    }

    /**
     * Saves only touched channels and alphas under the trimmed name, overwriting any preset with
     * that name. A blank name or no edits stops with a status message and writes nothing. The
     * stored map is a copy, so later edits don't change the saved preset.
     */
    private void saveCurrentPreset() {
        String name = presetNameInput.getText() != null ? presetNameInput.getText().trim() : "";
        if (name.isEmpty()) {
            setPresetStatus("Name the preset first.");
            return;
        }

        Map<String, Integer> overrides = touchedOverrides();
        if (overrides.isEmpty()) {
            setPresetStatus("Nothing to save yet.");
            return;
        }

        configThemePresets().put(name, new LinkedHashMap<>(overrides));
        ConfigManager.saveConfig();
        selectedPresetName = name;
        managerSelectedPresetName = name;
        presetNameInput.setText(name);
        setPresetStatus("Saved " + name + ".");
    }

    /**
     * Builds the share code: payload JSON, with the name left out when blank, encoded as UTF-8 and
     * then URL-safe Base64 without padding, prefixed with PRESET_CODE_PREFIX and handed to
     * mc.field_1774.method_1455. decodePresetPayload reverses exactly these steps.
     */
    private void exportPresetCode() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1774 == null) {
            return;
        }

        Map<String, Integer> overrides = touchedOverrides();
        if (overrides.isEmpty()) {
            setPresetStatus("Nothing to export yet.");
            return;
        }

        PresetCodePayload payload = new PresetCodePayload();
        String name = presetNameInput.getText() != null ? presetNameInput.getText().trim() : "";
        payload.name = name.isEmpty() ? null : name;
        payload.overrides = new LinkedHashMap<>(overrides);
        String json = PRESET_GSON.toJson(payload);
        String code = PRESET_CODE_PREFIX + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(json.getBytes(StandardCharsets.UTF_8));
        mc.field_1774.method_1455(code);
        setPresetStatus("Preset code copied.");
    }

    /**
     * Checks in order for a non-blank name, a decodable payload with overrides, and at least one
     * key surviving sanitizePresetOverrides. Each failure moves focus to the field at fault and
     * leaves the config unchanged. The name typed in the dialog is used, not payload.name, and is
     * made unique so no existing preset is overwritten.
     */
    private void importPresetCode() {
        String rawName = importNameInput.getText() != null ? importNameInput.getText().trim() : "";
        if (rawName.isEmpty()) {
            importNameInput.setFocused(true);
            importCodeInput.setFocused(false);
            setPresetStatus("Name the preset first.");
            return;
        }

        String rawCode = importCodeInput.getText();
        PresetCodePayload payload = decodePresetPayload(rawCode);
        if (payload == null || payload.overrides == null) {
            importNameInput.setFocused(false);
            importCodeInput.setFocused(true);
            setPresetStatus("That code could not be imported.");
            return;
        }

        Map<String, Integer> overrides = sanitizePresetOverrides(payload.overrides);
        if (overrides.isEmpty()) {
            setPresetStatus("Preset code was empty.");
            importNameInput.setFocused(false);
            importCodeInput.setFocused(true);
            return;
        }

        String importedName = uniquePresetName(rawName);

        configThemePresets().put(importedName, new LinkedHashMap<>(overrides));
        ConfigManager.saveConfig();
        managerSelectedPresetName = importedName;
        // Loading the imported preset also fires onLiveChange, so the host previews it at once.
        loadPresetIntoPicker(importedName, overrides, true);
        setPresetStatus("Imported " + importedName + ".");
        closeImportDialog();
    }

    /**
     * Loads the highlighted preset into the picker and previews it live. The host still receives
     * the result only through Apply.
     */
    private void applyManagerSelectedPreset() {
        if (managerSelectedPresetName == null || managerSelectedPresetName.isBlank()) {
            setPresetStatus("Select a preset first.");
            return;
        }
        Map<String, Integer> overrides = configThemePresets().get(managerSelectedPresetName);
        if (overrides == null) {
            setPresetStatus("Preset not found.");
            return;
        }
        loadPresetIntoPicker(managerSelectedPresetName, overrides, true);
        setPresetStatus("Applied " + managerSelectedPresetName + ".");
        closePresetManager();
    }

    /**
     * After a removal, the highlight moves to the preset at index min(scroll, remaining - 1), the
     * row now at the top of the visible window. With scroll 3 and five presets left, that is index
     * 3.
     */
    private void removeManagerSelectedPreset() {
        if (managerSelectedPresetName == null || managerSelectedPresetName.isBlank()) {
            setPresetStatus("Select a preset first.");
            return;
        }
        if (configThemePresets().remove(managerSelectedPresetName) == null) {
            setPresetStatus("Preset not found.");
            return;
        }
        String removed = managerSelectedPresetName;
        ConfigManager.saveConfig();

        List<String> remaining = new ArrayList<>(configThemePresets().keySet());
        if (remaining.isEmpty()) {
            managerSelectedPresetName = "";
        } else {
            int index = Math.min(presetManagerScroll, remaining.size() - 1);
            managerSelectedPresetName = remaining.get(index);
        }
        // Clears the loaded-preset name when it pointed at the removed preset, so the import
        // prefill doesn't reuse it.
        if (removed.equals(selectedPresetName)) {
            selectedPresetName = "";
        }
        clampPresetManagerScroll();
        ensureManagerSelectionVisible();
        setPresetStatus("Removed " + removed + ".");
    }

    /**
     * Returns null for blank input, a missing prefix, bad Base64 or JSON that Gson can't parse;
     * catching Exception folds every decode failure into that one null. Surrounding whitespace is
     * trimmed first, so a code pasted with a trailing newline still decodes.
     */
    private PresetCodePayload decodePresetPayload(String rawCode) {
        if (rawCode == null || rawCode.isBlank()) {
            return null;
        }
        String trimmed = rawCode.trim();
        if (!trimmed.startsWith(PRESET_CODE_PREFIX)) {
            return null;
        }
        try {
            String encoded = trimmed.substring(PRESET_CODE_PREFIX.length());
            byte[] decoded = Base64.getUrlDecoder().decode(encoded);
            String json = new String(decoded, StandardCharsets.UTF_8);
            return PRESET_GSON.fromJson(json, PresetCodePayload.class);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Produces a fresh map holding only whitelisted keys. Colour keys come from
     * ThemePalette.CHANNEL_ORDER and are masked to 24 bits (0xFF112233 becomes 0x112233). Alpha
     * keys are clamped to 0..255 (300 becomes 255, -5 becomes 0). Null input yields an empty map,
     * and output lists colours before alphas.
     */
    private Map<String, Integer> sanitizePresetOverrides(Map<String, Integer> raw) {
        Map<String, Integer> clean = new LinkedHashMap<>();
        if (raw == null) {
            return clean;
        }
        for (String key : ThemePalette.CHANNEL_ORDER) {
            Integer value = raw.get(key);
            if (value != null && PRESET_OVERRIDE_KEYS.contains(key)) {
                clean.put(key, value & 0x00FFFFFF);
            }
        }
        for (String key : ALPHA_OVERRIDE_KEYS.values()) {
            Integer value = raw.get(key);
            if (value != null && PRESET_OVERRIDE_KEYS.contains(key)) {
                clean.put(key, clampByte(value));
            }
        }
        return clean;
    }

    /**
     * If "Dusk" exists the result is "Dusk (2)", and if that exists too, "Dusk (3)". The suffix
     * always builds on the base name, never on an earlier suffix.
     */
    private String uniquePresetName(String baseName) {
        String name = baseName;
        int index = 2;
        while (configThemePresets().containsKey(name)) {
            name = baseName + " (" + index + ")";
            index++;
        }
        return name;
    }

    /**
     * Replaces the whole edit state with the preset. Channels absent from it revert to palette
     * defaults and become untouched, and absent alphas fall back to 100%. Overrides are sanitised
     * again here, so raw config maps are accepted. HSV is reloaded for the selected channel, every
     * text field loses focus, and fireLive decides whether the host is told.
     */
    private void loadPresetIntoPicker(String name, Map<String, Integer> overrides, boolean fireLive) {
        Map<String, Integer> clean = sanitizePresetOverrides(overrides);
        touched.clear();
        touchedAlphas.clear();
        channelAlphas.clear();

        for (Channel channel : CHANNELS) {
            Integer override = clean.get(channel.id());
            if (override != null) {
                colors.put(channel.id(), 0xFF000000 | (override & 0x00FFFFFF));
                touched.add(channel.id());
            } else {
                colors.put(channel.id(), basePalette.defaultForChannel(channel.id()));
            }

            String alphaKey = ALPHA_OVERRIDE_KEYS.get(channel.id());
            if (alphaKey != null) {
                Integer alpha = clean.get(alphaKey);
                if (alpha != null) {
                    channelAlphas.put(channel.id(), clampByte(alpha) / 255f);
                    touchedAlphas.add(channel.id());
                }
            }
        }

        selectedPresetName = name != null ? name : "";
        managerSelectedPresetName = selectedPresetName;
        presetNameInput.setText(selectedPresetName);
        loadHsvFromSelected();
        blurHexField();
        presetNameInput.setFocused(false);
        importNameInput.setFocused(false);
        importNameInput.setText(selectedPresetName);
        importCodeInput.setText("");
        importCodeInput.setFocused(false);
        if (fireLive) {
            fireLiveChange();
        }
    }

    /**
     * A list snapshot of the config map's entries for index-based access. It is rebuilt on each
     * call, so it reflects saves and removals.
     */
    private List<Map.Entry<String, Map<String, Integer>>> presetEntries() {
        return new ArrayList<>(configThemePresets().entrySet());
    }

    /**
     * With 10 presets and 6 visible rows the maximum scroll is 4; six or fewer presets give 0.
     */
    private int presetListMaxScroll() {
        return Math.max(0, presetEntries().size() - PRESET_LIST_VISIBLE_ROWS);
    }

    private void clampPresetManagerScroll() {
        presetManagerScroll = Math.max(0, Math.min(presetManagerScroll, presetListMaxScroll()));
    }

    /**
     * Scrolls the least amount needed to show the highlighted row. With scroll 0 and the selection
     * at index 8, scroll becomes 8 - 6 + 1 = 3, showing indices 3..8. A name not in the list
     * leaves scroll as it is.
     */
    private void ensureManagerSelectionVisible() {
        if (managerSelectedPresetName == null || managerSelectedPresetName.isBlank()) {
            return;
        }
        List<Map.Entry<String, Map<String, Integer>>> presets = presetEntries();
        for (int index = 0; index < presets.size(); index++) {
            if (!managerSelectedPresetName.equals(presets.get(index).getKey())) {
                continue;
            }
            if (index < presetManagerScroll) {
                presetManagerScroll = index;
            } else if (index >= presetManagerScroll + PRESET_LIST_VISIBLE_ROWS) {
                presetManagerScroll = index - PRESET_LIST_VISIBLE_ROWS + 1;
            }
            clampPresetManagerScroll();
            return;
        }
    }

    /**
     * Moves the highlight by delta, clamped at both ends of the list. If the current name isn't
     * found the search falls back to index 0, so Down then selects index 1.
     */
    private void moveManagerSelection(int delta) {
        List<Map.Entry<String, Map<String, Integer>>> presets = presetEntries();
        if (presets.isEmpty()) {
            managerSelectedPresetName = "";
            return;
        }
        int selectedIndex = 0;
        for (int index = 0; index < presets.size(); index++) {
            if (presets.get(index).getKey().equals(managerSelectedPresetName)) {
                selectedIndex = index;
                break;
            }
        }
        selectedIndex = Math.max(0, Math.min(selectedIndex + delta, presets.size() - 1));
        managerSelectedPresetName = presets.get(selectedIndex).getKey();
        ensureManagerSelectionVisible();
    }

    /**
     * Moves one row per event whatever the amount; a positive amount (scrolling up) lowers the
     * index. Lists of six or fewer never scroll.
     */
    private void scrollPresetManager(double amount) {
        if (presetEntries().size() <= PRESET_LIST_VISIBLE_ROWS || amount == 0) {
            return;
        }
        presetManagerScroll -= (int) Math.signum(amount);
        clampPresetManagerScroll();
    }

    /**
     * The chip prefers the preset's surface colour, then its accent, then the theme accent, and is
     * always forced opaque.
     */
    private int presetChipColor(Map<String, Integer> overrides) {
        Integer surface = overrides.get("surface");
        if (surface != null) {
            return 0xFF000000 | (surface & 0x00FFFFFF);
        }
        Integer accent = overrides.get("accent");
        if (accent != null) {
            return 0xFF000000 | (accent & 0x00FFFFFF);
        }
        return Theme.ACCENT;
    }

    /**
     * Blends 72% of the way from white toward the accent. An accent of 0x000000 gives 255 - 255 *
     * 0.72 = 71.4 per channel, rounded to 71, so 0xFF474747.
     */
    private int presetNameColor(Map<String, Integer> overrides) {
        Integer accent = overrides.get("accent");
        if (accent == null) {
            return Theme.TEXT_PRIMARY;
        }
        return lerpColor(0xFFFFFFFF, 0xFF000000 | (accent & 0x00FFFFFF), 0.72f);
    }

    /**
     * Every left click is consumed while this modal is open. Buttons are checked first; a click in
     * the list selects the row under it, and a click outside the modal closes it.
     */
    private boolean handlePresetManagerClick(double mouseX, double mouseY, int button) {
        int modalX = presetManagerX();
        int modalY = presetManagerY();
        if (presetManagerDoneButton.mouseClicked(mouseX, mouseY, button)) return true;
        if (presetManagerApplyButton.mouseClicked(mouseX, mouseY, button)) return true;
        if (presetManagerRemoveButton.mouseClicked(mouseX, mouseY, button)) return true;

        int listX = presetManagerListX();
        int listY = presetManagerListY();
        int rowWidth = presetManagerListWidth() - 4 - (presetEntries().size() > PRESET_LIST_VISIBLE_ROWS ? 6 : 0);
        if (within(mouseX, mouseY, listX, listY, presetManagerListWidth(), presetManagerListHeight())) {
            List<Map.Entry<String, Map<String, Integer>>> presets = presetEntries();
            // Integer division truncates toward zero, so a click in the 2-unit inset above the
            // first row still yields row 0; the rectangle test on that row then rejects it.
            int row = ((int) mouseY - (listY + 2)) / PRESET_LIST_ROW_HEIGHT;
            int index = presetManagerScroll + row;
            if (row >= 0 && index >= 0 && index < presets.size()) {
                int rowY = listY + 2 + row * PRESET_LIST_ROW_HEIGHT;
                if (within(mouseX, mouseY, listX + 2, rowY, rowWidth, PRESET_LIST_ROW_HEIGHT - 1)) {
                    managerSelectedPresetName = presets.get(index).getKey();
                    return true;
                }
            }
            return true;
        }

        if (!within(mouseX, mouseY, modalX, modalY, PRESET_MODAL_WIDTH, PRESET_MODAL_HEIGHT)) {
            closePresetManager();
        }
        return true;
    }

    /**
     * Clicking a field focuses it and unfocuses the other one. Any other click clears both, and a
     * click outside the modal closes it. All clicks are consumed.
     */
    private boolean handleImportDialogClick(double mouseX, double mouseY, int button) {
        int modalX = importDialogX();
        int modalY = importDialogY();

        if (importNameInput.mouseClicked(mouseX, mouseY, button)) {
            importCodeInput.setFocused(false);
            return true;
        }
        if (importCodeInput.mouseClicked(mouseX, mouseY, button)) {
            importNameInput.setFocused(false);
            return true;
        }
        if (importConfirmButton.mouseClicked(mouseX, mouseY, button)) return true;
        if (importCancelButton.mouseClicked(mouseX, mouseY, button)) return true;

        importNameInput.setFocused(false);
        importCodeInput.setFocused(false);
        if (!within(mouseX, mouseY, modalX, modalY, IMPORT_MODAL_WIDTH, IMPORT_MODAL_HEIGHT)) {
            closeImportDialog();
        }
        return true;
    }

    /**
     * Right click backs out: first the import dialog, then the manager, then the whole picker
     * through onCancel. Other non-left buttons pass through. Otherwise an open modal takes the
     * click, then come the grip, preset controls, Apply/Cancel/Reset, tabs, copy cubes, hex field,
     * title drag, SV square, hue bar and alpha bar. A click outside the card cancels.
     */
    public boolean mouseClicked(double screenMouseX, double screenMouseY, int button, boolean doubled) {
        // Convert once to unscaled card-local coords so every hit test below
        // (buttons, SV square, hue slider, etc.) keeps working at the
        // constant 440x360 layout irrespective of contentScale.
        double mouseX = toLocalX(screenMouseX);
        double mouseY = toLocalY(screenMouseY);

        if (button == 1) {
            if (showImportDialog) {
                closeImportDialog();
                return true;
            }
            if (showPresetManager) {
                closePresetManager();
                return true;
            }
            confirmCancel();
            return true;
        }
        if (button != 0) return false;

        if (showImportDialog) {
            return handleImportDialogClick(mouseX, mouseY, button);
        }
        if (showPresetManager) {
            return handlePresetManagerClick(mouseX, mouseY, button);
        }

        // Double-click on the grip resets to scale 1 and saves it. This test comes before the
        // shift test, so a double-click with shift held resets instead of starting a resize.
        if (isInScaleGrip(mouseX, mouseY) && doubled) {
            contentScale = 1.0f;
            clampCardToScreen();
            updateButtonPositions();
            saveScale();
            blurHexField();
            return true;
        }
        if (isInScaleGrip(mouseX, mouseY) && UIScale.isShiftDown()) {
            scaling = true;
            // The anchor distance is measured in screen coordinates from the card origin, the same
            // frame mouseDragged uses while scaling.
            scaleAnchorDistance = UIScale.distance(screenMouseX, screenMouseY, cardX, cardY);
            scaleAnchorScale = contentScale;
            blurHexField();
            presetNameInput.setFocused(false);
            importNameInput.setFocused(false);
            importCodeInput.setFocused(false);
            return true;
        }
        if (presetNameInput.mouseClicked(mouseX, mouseY, button)) {
            blurHexField();
            importCodeInput.setFocused(false);
            importNameInput.setFocused(false);
            return true;
        }
        if (presetSelectButton.mouseClicked(mouseX, mouseY, button)) return true;
        if (savePresetButton.mouseClicked(mouseX, mouseY, button)) {
            presetNameInput.setFocused(false);
            return true;
        }
        if (exportPresetButton.mouseClicked(mouseX, mouseY, button)) {
            presetNameInput.setFocused(false);
            return true;
        }
        if (importPresetButton.mouseClicked(mouseX, mouseY, button)) {
            presetNameInput.setFocused(false);
            return true;
        }
        // A click that reaches this point missed the preset row, so the name field loses focus
        // before the remaining targets are tried.
        if (presetNameInput.isFocused()) {
            presetNameInput.setFocused(false);
        }

        // Buttons & tabs take priority over background / draggable regions.
        if (applyButton.mouseClicked(mouseX, mouseY, button)) return true;
        if (cancelButton.mouseClicked(mouseX, mouseY, button)) return true;
        if (resetButton.mouseClicked(mouseX, mouseY, button)) return true;

        if (tryClickChannelTab(mouseX, mouseY)) return true;
        if (tryClickCopyCube(mouseX, mouseY)) return true;
        if (tryFocusHexField(mouseX, mouseY)) return true;

        // The title-bar drag offset is kept in screen coords, since the card
        // origin itself lives in the screen frame.
        if (isInTitleBar(mouseX, mouseY)) {
            draggingCard = true;
            cardDragOffsetX = (int) (screenMouseX - cardX);
            cardDragOffsetY = (int) (screenMouseY - cardY);
            blurHexField();
            presetNameInput.setFocused(false);
            importNameInput.setFocused(false);
            importCodeInput.setFocused(false);
            return true;
        }

        if (within(mouseX, mouseY, svX(), svY(), SV_WIDTH, SV_HEIGHT)) {
            blurHexField();
            draggingSv = true;
            applySvFromMouse(mouseX, mouseY);
            return true;
        }
        if (within(mouseX, mouseY, hueX(), svY(), HUE_WIDTH, SV_HEIGHT)) {
            blurHexField();
            draggingHue = true;
            applyHueFromMouse(mouseY);
            return true;
        }
        // The alpha bar exists only for translucent channels. For the others the same area shows
        // hint text, and the click falls through to the card-body catch below.
        if (selectedSupportsAlpha()) {
            int barX = rightPanelX();
            int barY = alphaBarY();
            if (within(mouseX, mouseY, barX, barY, rightPanelW(), ALPHA_BAR_HEIGHT)) {
                blurHexField();
                draggingAlpha = true;
                applyAlphaFromMouse(mouseX);
                return true;
            }
        }

        if (within(mouseX, mouseY, cardX, cardY, CARD_WIDTH, CARD_HEIGHT)) {
            blurHexField();
            presetNameInput.setFocused(false);
            return true; // consume so click-through doesn't hit the host below
        }

        confirmCancel();
        return true;
    }

    /**
     * Ends drags; after a resize it clamps the card, re-lays out the widgets and saves the scale
     * once. While a modal is open the release goes to the modal and the drag flags are left as
     * they are. Always returns true.
     */
    public boolean mouseReleased(double screenMouseX, double screenMouseY, int button) {
        double mouseX = toLocalX(screenMouseX);
        double mouseY = toLocalY(screenMouseY);

        if (button == 0) {
            if (showImportDialog) {
                importNameInput.mouseReleased(mouseX, mouseY, button);
                importCodeInput.mouseReleased(mouseX, mouseY, button);
                return true;
            }
            if (showPresetManager) return true;
            draggingSv = false;
            draggingHue = false;
            draggingAlpha = false;
            draggingCard = false;
            presetNameInput.mouseReleased(mouseX, mouseY, button);
            if (scaling) {
                clampCardToScreen();
                updateButtonPositions();
                saveScale();
            }
            scaling = false;
        }
        return true;
    }

    /**
     * Scaling is handled before the coordinate conversion, because that conversion depends on
     * contentScale, which this step changes. The new scale shows on the next render; clamping and
     * layout wait until release.
     */
    public boolean mouseDragged(double screenMouseX, double screenMouseY, int button, double deltaX, double deltaY) {
        if (scaling) {
            double currentDistance = UIScale.distance(screenMouseX, screenMouseY, cardX, cardY);
            contentScale = UIScale.scaleFromDragDistance(scaleAnchorDistance, currentDistance, scaleAnchorScale);
            return true;
        }
        double mouseX = toLocalX(screenMouseX);
        double mouseY = toLocalY(screenMouseY);

        if (showImportDialog) {
            if (importNameInput.isFocused() && importNameInput.mouseDragged(mouseX, mouseY, button, deltaX, deltaY)) return true;
            if (importCodeInput.isFocused() && importCodeInput.mouseDragged(mouseX, mouseY, button, deltaX, deltaY)) return true;
            return false;
        }
        if (showPresetManager) {
            return false;
        }
        if (presetNameInput.isFocused() && presetNameInput.mouseDragged(mouseX, mouseY, button, deltaX, deltaY)) return true;
        if (draggingCard) {
            // The card follows the cursor by the stored offset, then is clamped and re-laid out so
            // the widget hit rectangles move with it.
            cardX = (int) (screenMouseX - cardDragOffsetX);
            cardY = (int) (screenMouseY - cardDragOffsetY);
            clampCardToScreen();
            updateButtonPositions();
            return true;
        }
        if (draggingSv) {
            applySvFromMouse(mouseX, mouseY);
            return true;
        }
        if (draggingHue) {
            applyHueFromMouse(mouseY);
            return true;
        }
        if (draggingAlpha) {
            applyAlphaFromMouse(mouseX);
            return true;
        }
        return false;
    }

    /**
     * Only the open preset manager uses the wheel, and only over its list. Any scroll while it is
     * open is consumed; otherwise the event goes back to the host.
     */
    public boolean mouseScrolled(double screenMouseX, double screenMouseY, double horizontalAmount, double verticalAmount) {
        if (showPresetManager) {
            double mouseX = toLocalX(screenMouseX);
            double mouseY = toLocalY(screenMouseY);
            if (within(mouseX, mouseY, presetManagerListX(), presetManagerListY(),
                    presetManagerListWidth(), presetManagerListHeight())) {
                scrollPresetManager(verticalAmount);
            }
            return true;
        }
        return false;
    }

    /** Screen-space mouse → card-local space (inverts the transform {@link #render} applied). */
    private double toLocalX(double screenX) {
        return UIScale.toLocalX(screenX, contentScale, cardX);
    }

    private double toLocalY(double screenY) {
        return UIScale.toLocalY(screenY, contentScale, cardY);
    }

    /**
     * Covers the top 24 units of the card across its full width, so a press on the tabs below
     * starts no drag.
     */
    private boolean isInTitleBar(double mouseX, double mouseY) {
        return mouseX >= cardX && mouseX <= cardX + CARD_WIDTH
                && mouseY >= cardY && mouseY <= cardY + TITLE_ROW;
    }

    /**
     * Keys go first to the import dialog, then the preset manager, the preset name input and the
     * hex field, and finally to Escape/Enter for the whole picker. The modals and the hex field
     * consume every key, so Escape there closes or blurs rather than cancelling the picker.
     */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (showImportDialog) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                closeImportDialog();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_TAB) {
                // Tab toggles between the two fields. If neither has focus, focusCode is false and
                // the name field gets focus.
                boolean focusCode = importNameInput.isFocused();
                importNameInput.setFocused(!focusCode);
                importCodeInput.setFocused(focusCode);
                return true;
            }
            if (importNameInput.isFocused()) {
                if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                    importNameInput.setFocused(false);
                    importCodeInput.setFocused(true);
                    return true;
                }
                if (importNameInput.keyPressed(keyCode, scanCode, modifiers)) return true;
            }
            if (importCodeInput.isFocused()) {
                // Enter in the code field runs the import directly, with the same checks as the
                // Import button.
                if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                    importPresetCode();
                    return true;
                }
                if (importCodeInput.keyPressed(keyCode, scanCode, modifiers)) return true;
            }
            return true;
        }
        if (showPresetManager) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                closePresetManager();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                applyManagerSelectedPreset();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_UP) {
                moveManagerSelection(-1);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_DOWN) {
                moveManagerSelection(1);
                return true;
            }
            return true;
        }
        // Enter saves the preset under the typed name; Escape only leaves the field.
        if (presetNameInput.isFocused()) {
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                presetNameInput.setFocused(false);
                saveCurrentPreset();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                presetNameInput.setFocused(false);
                return true;
            }
            if (presetNameInput.keyPressed(keyCode, scanCode, modifiers)) return true;
        }
        if (hexFocused) {
            // Deleting a digit leaves fewer than six, so tryApplyHexBuffer keeps the previous
            // colour until the buffer is full again.
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                if (!hexBuffer.isEmpty()) {
                    hexBuffer = hexBuffer.substring(0, hexBuffer.length() - 1);
                    tryApplyHexBuffer();
                }
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                blurHexField();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) { // Blur without cancelling the picker
                blurHexField();
                return true;
            }
            // ctrl+v / cmd+v: pull from system clipboard.
            if (isPasteShortcut(keyCode, modifiers)) {
                applyPastedClipboard();
                return true;
            }
            // ctrl+c / cmd+c: copy current hex buffer (or current picker color when incomplete).
            if (isCopyShortcut(keyCode, modifiers)) {
                writeBufferToClipboard();
                return true;
            }
            // ctrl+x / cmd+x: cut — copy, then clear the buffer.
            if (isCutShortcut(keyCode, modifiers)) {
                writeBufferToClipboard();
                // Clearing the buffer leaves the colour as it was, for the same reason as
                // Backspace.
                hexBuffer = "";
                tryApplyHexBuffer();
                return true;
            }
            return true; // swallow anything else while editing the hex field
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            confirmCancel();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            confirmApply();
            return true;
        }
        return false;
    }

    /**
     * Typed text goes to whichever field has focus; the import fields are checked only while that
     * dialog is open. In the hex field, non-hex characters and anything past six digits are
     * swallowed, so they never reach the host. The buffer is seeded with six digits on focus, so
     * Backspace is needed before typing.
     */
    public boolean charTyped(char chr) {
        if (showImportDialog && importNameInput.isFocused()) {
            return importNameInput.charTyped(chr, 0);
        }
        if (showImportDialog && importCodeInput.isFocused()) {
            return importCodeInput.charTyped(chr, 0);
        }
        if (presetNameInput.isFocused()) {
            return presetNameInput.charTyped(chr, 0);
        }
        if (!hexFocused) return false;
        // Only accept hex digits, up to 6 total.
        if (!isHexDigit(chr)) return true;
        if (hexBuffer.length() >= 6) return true;
        hexBuffer = hexBuffer + Character.toUpperCase(chr);
        tryApplyHexBuffer();
        return true;
    }

    /** True for ctrl+v or cmd+v on macOS. */
    private static boolean isPasteShortcut(int keyCode, int modifiers) {
        return keyCode == GLFW.GLFW_KEY_V && hasClipboardModifier(modifiers);
    }

    private static boolean isCopyShortcut(int keyCode, int modifiers) {
        return keyCode == GLFW.GLFW_KEY_C && hasClipboardModifier(modifiers);
    }

    private static boolean isCutShortcut(int keyCode, int modifiers) {
        return keyCode == GLFW.GLFW_KEY_X && hasClipboardModifier(modifiers);
    }

    /** Accepts either GLFW Control or Super (macOS cmd). */
    private static boolean hasClipboardModifier(int modifiers) {
        int mask = GLFW.GLFW_MOD_CONTROL | GLFW.GLFW_MOD_SUPER;
        return (modifiers & mask) != 0;
    }

    /**
     * A clipboard with no hex digits leaves the buffer untouched. A usable result replaces the
     * buffer and applies only when it has six digits, so "#abc" becomes "AABBCC" and applies at
     * once.
     */
    private void applyPastedClipboard() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1774 == null) return;
        String clipboard = mc.field_1774.method_1460();
        String sanitised = sanitizePastedHex(clipboard);
        if (sanitised == null) return;
        hexBuffer = sanitised;
        tryApplyHexBuffer();
    }

    /** Copies the current hex buffer if full, otherwise the currently-applied color. */
    private void writeBufferToClipboard() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1774 == null) return;
        String payload;
        if (hexBuffer.length() == 6) {
            payload = hexBuffer;
        } else {
            payload = hexString(getCurrentColor());
        }
        mc.field_1774.method_1455("#" + payload);
    }

    /**
     * Normalises a pasted clipboard string into an uppercase hex buffer of up to 6 chars.
     * Accepts forms like "#abc", "ABC", "#AABBCC", " aa bb cc ", "AABBCCDD" (digits
     * past the sixth ignored, non-hex chars stripped). Returns {@code null} if no usable hex
     * could be extracted — the caller should leave the current buffer untouched.
     */
    static String sanitizePastedHex(String raw) {
        // "12345" returns five digits, which fill the buffer but don't apply, and "xyz" returns
        // null. The three-digit check runs on the collected digits, so "a-b-c" also expands to
        // "AABBCC".
        if (raw == null) return null;
        String trimmed = raw.trim();
        if (trimmed.startsWith("#")) {
            trimmed = trimmed.substring(1);
        }
        StringBuilder collected = new StringBuilder(6);
        for (int i = 0; i < trimmed.length() && collected.length() < 6; i++) {
            char c = trimmed.charAt(i);
            if (isHexDigit(c)) {
                collected.append(Character.toUpperCase(c));
            }
        }
        if (collected.length() == 0) return null;
        // Three-digit shorthand (CSS-style) expands to RRGGBB.
        if (collected.length() == 3) {
            StringBuilder expanded = new StringBuilder(6);
            for (int i = 0; i < 3; i++) {
                char c = collected.charAt(i);
                expanded.append(c).append(c);
            }
            return expanded.toString();
        }
        return collected.toString();
    }

    /**
     * Uses the same geometry as renderChannelTabs. Switching reloads HSV from the new channel's
     * stored colour and drops any half-typed hex; a click on the active tab is consumed without
     * change.
     */
    private boolean tryClickChannelTab(double mouseX, double mouseY) {
        int count = CHANNELS.size();
        int totalGap = TAB_GAP * (count - 1);
        int interior = CARD_WIDTH - PADDING * 2;
        int tabWidth = (interior - totalGap) / count;
        int tabX = cardX + PADDING;
        int tabY = cardY + TITLE_ROW + 6;
        for (Channel channel : CHANNELS) {
            if (mouseX >= tabX && mouseX <= tabX + tabWidth && mouseY >= tabY && mouseY <= tabY + TAB_HEIGHT) {
                if (!channel.id().equals(selectedChannel)) {
                    selectedChannel = channel.id();
                    loadHsvFromSelected();
                    blurHexField();
                }
                return true;
            }
            tabX += tabWidth + TAB_GAP;
        }
        return false;
    }

    /**
     * Copies the clicked channel's opaque colour into the selected channel and marks it touched;
     * alpha is not copied. A click on the selected channel's own cube is consumed without effect.
     */
    private boolean tryClickCopyCube(double mouseX, double mouseY) {
        class_310 mc = class_310.method_1551();
        int rowY = copyRowY();
        int startX = cardX + PADDING + (mc.field_1772 != null ? mc.field_1772.method_1727("Copy from: ") : 48);
        int cubeY = rowY - 4;
        int cubeX = startX;
        for (Channel channel : CHANNELS) {
            if (mouseX >= cubeX && mouseX <= cubeX + COPY_CUBE_SIZE && mouseY >= cubeY && mouseY <= cubeY + COPY_CUBE_SIZE) {
                if (!channel.id().equals(selectedChannel)) {
                    int sourceColor = colors.getOrDefault(channel.id(), basePalette.defaultForChannel(channel.id()));
                    colors.put(selectedChannel, sourceColor);
                    touched.add(selectedChannel);
                    loadHsvFromSelected();
                    blurHexField();
                    fireLiveChange();
                }
                return true;
            }
            cubeX += COPY_CUBE_SIZE + COPY_CUBE_GAP;
        }
        return false;
    }

    /**
     * Seeding the buffer with the current six digits makes the field show the live colour straight
     * away, with the caret after the last digit.
     */
    private boolean tryFocusHexField(double mouseX, double mouseY) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1772 == null) return false;
        int panelX = rightPanelX();
        int panelW = rightPanelW();
        int labelW = mc.field_1772.method_1727("Hex ");
        int fieldX = panelX + labelW;
        int fieldY = hexFieldY();
        int fieldW = panelW - labelW;
        if (mouseX >= fieldX && mouseX <= fieldX + fieldW && mouseY >= fieldY && mouseY <= fieldY + HEX_FIELD_HEIGHT) {
            hexFocused = true;
            hexBuffer = hexString(getCurrentColor());
            presetNameInput.setFocused(false);
            return true;
        }
        return false;
    }

    private int hexFieldY() {
        class_310 mc = class_310.method_1551();
        // With a 9-unit line height this comes to svY + 40 + 6 + 9 + 4 = svY + 59.
        int lineHeight = mc.field_1772 != null ? mc.field_1772.field_2000 : 9;
        // Matches the layout walked in renderRightPanel: swatch + gap + caption line + 4 padding
        return svY() + 40 + 6 + lineHeight + 4;
    }

    /**
     * Mirrors renderRightPanel and renderAlphaSlider: hex field +14 +4 to the RGB line, one line
     * +6 to the alpha caption, one line +2 to the bar. With 9-unit lines the bar sits at svY + 59
     * + 18 + 15 + 11 = svY + 103.
     */
    private int alphaBarY() {
        class_310 mc = class_310.method_1551();
        int lineHeight = mc.field_1772 != null ? mc.field_1772.field_2000 : 9;
        int rgbLineY = hexFieldY() + HEX_FIELD_HEIGHT + 4;
        int captionY = rgbLineY + lineHeight + 6;
        return captionY + lineHeight + 2;
    }

    /**
     * Emptying the buffer makes the field show the live colour again; no colour is changed.
     */
    private void blurHexField() {
        hexFocused = false;
        hexBuffer = "";
    }

    /**
     * Applies only a complete six-digit buffer; partial input is kept just for display. HSV is
     * rebuilt from the parsed colour, so the square, hue bar and getCurrentColor follow the typed
     * value.
     */
    private void tryApplyHexBuffer() {
        if (hexBuffer.length() != 6) return;
        try {
            int parsed = Integer.parseInt(hexBuffer, 16) & 0x00FFFFFF;
            int argb = 0xFF000000 | parsed;
            colors.put(selectedChannel, argb);
            touched.add(selectedChannel);
            // Keep HSV roughly in sync so the square doesn't snap to some unrelated position.
            float[] hsv = HsvColor.fromRgb(argb);
            hue = hsv[0];
            saturation = hsv[1];
            value = hsv[2];
            fireLiveChange();
        } catch (NumberFormatException ignored) {
            // shouldn't happen given isHexDigit filter
        }
    }

    /**
     * Falls back to the palette default when the channel has no entry. The constructor,
     * loadPresetIntoPicker and reset all store an entry for every channel they handle, so the
     * fallback covers only ids outside CHANNELS.
     */
    private void loadHsvFromSelected() {
        int argb = colors.getOrDefault(selectedChannel, basePalette.defaultForChannel(selectedChannel));
        float[] hsv = HsvColor.fromRgb(argb);
        hue = hsv[0];
        saturation = hsv[1];
        value = hsv[2];
    }

    /**
     * A click at (svX + 90, svY + 75) gives saturation 90 / 179 ≈ 0.503 and value 1 - 75 / 149 ≈
     * 0.497. Positions outside the square clamp to its edge, which keeps drags past the border
     * working.
     */
    private void applySvFromMouse(double mouseX, double mouseY) {
        saturation = clamp01((float) (mouseX - svX()) / (SV_WIDTH - 1));
        value = clamp01(1f - (float) (mouseY - svY()) / (SV_HEIGHT - 1));
        commitSelectedChannel();
    }

    /**
     * The top of the bar is hue 0 and the bottom is 1; svY + 75 gives about 0.503.
     */
    private void applyHueFromMouse(double mouseY) {
        hue = clamp01((float) (mouseY - svY()) / (SV_HEIGHT - 1));
        commitSelectedChannel();
    }

    /**
     * A click 92 units into the 184-wide bar gives 92 / 183 ≈ 0.503, later written out as
     * round(0.503 * 255) = 128.
     */
    private void applyAlphaFromMouse(double mouseX) {
        if (!selectedSupportsAlpha()) return;
        int w = rightPanelW();
        int x = rightPanelX();
        float alpha = clamp01((float) (mouseX - x) / (w - 1));
        channelAlphas.put(selectedChannel, alpha);
        touchedAlphas.add(selectedChannel);
        fireLiveChange();
    }

    /**
     * Writes the HSV-derived colour back to the selected channel, so colors, the tab stripe and
     * the override map catch up during a drag.
     */
    private void commitSelectedChannel() {
        int argb = getCurrentColor();
        colors.put(selectedChannel, argb);
        touched.add(selectedChannel);
        fireLiveChange();
    }

    /**
     * Returns the selected channel to its palette default and drops it from the override map. Its
     * alpha override is removed only if one had been set. The host is told at once.
     */
    private void resetSelectedChannel() {
        if (touchedAlphas.remove(selectedChannel)) {
            channelAlphas.remove(selectedChannel);
        }
        int defaultArgb = basePalette.defaultForChannel(selectedChannel);
        colors.put(selectedChannel, defaultArgb);
        touched.remove(selectedChannel);
        loadHsvFromSelected();
        blurHexField();
        fireLiveChange();
    }

    /**
     * Builds the override map to hand back to the host. Only touched channel
     * colours and touched alpha values are emitted.
     */
    private Map<String, Integer> touchedOverrides() {
        // A touched accent of 0xFF3366FF plus a surface alpha of 0.5 gives {accent=0x3366FF,
        // surfaceAlpha=128}. With nothing touched the map is empty, which save and export both
        // reject.
        Map<String, Integer> result = new LinkedHashMap<>();
        List<String> ordered = new ArrayList<>(CHANNELS.size());
        for (Channel channel : CHANNELS) ordered.add(channel.id());
        for (String id : ordered) {
            if (!touched.contains(id)) continue;
            result.put(id, colors.get(id) & 0x00FFFFFF);
        }
        for (String id : ordered) {
            if (!touchedAlphas.contains(id)) continue;
            String key = ALPHA_OVERRIDE_KEYS.get(id);
            if (key == null) continue;
            float alpha = channelAlphas.getOrDefault(id, 1.0f);
            result.put(key, Math.round(alpha * 255f));
        }
        return result;
    }

    /**
     * Passes the overrides only; this method itself does not close the picker or change any state.
     */
    private void confirmApply() {
        if (onApply != null) onApply.accept(touchedOverrides());
    }

    private void confirmCancel() {
        if (onCancel != null) onCancel.run();
    }

    private void fireLiveChange() {
        if (onLiveChange != null) onLiveChange.accept(touchedOverrides());
    }

    private boolean selectedSupportsAlpha() {
        return ALPHA_OVERRIDE_KEYS.containsKey(selectedChannel);
    }

    /**
     * An unset alpha reads as 1.0, matching how touchedOverrides treats it.
     */
    private float currentChannelAlpha() {
        Float value = channelAlphas.get(selectedChannel);
        return value != null ? value : 1.0f;
    }

    private Channel activeChannel() {
        for (Channel channel : CHANNELS) {
            if (channel.id().equals(selectedChannel)) return channel;
        }
        return null;
    }

    /** Returns the colour currently picked for the selected channel. */
    public int getCurrentColor() {
        // Derived from the HSV fields rather than looked up in colors, so during a drag it is the
        // value commitSelectedChannel stores.
        return HsvColor.toRgb(hue, saturation, value);
    }

    /**
     * 4-unit tiles use the light shade when the tile column plus row is even. Edge tiles are cut
     * to fit, so a 12-tall alpha bar gets three rows and the 184-wide panel 46 columns.
     */
    private static void drawCheckerboard(class_332 ctx, int x, int y, int w, int h) {
        int tile = 4;
        int light = 0xFF555555;
        int dark = 0xFF333333;
        for (int yy = 0; yy < h; yy += tile) {
            for (int xx = 0; xx < w; xx += tile) {
                boolean alt = ((xx / tile) + (yy / tile)) % 2 == 0;
                int cellW = Math.min(tile, w - xx);
                int cellH = Math.min(tile, h - yy);
                ctx.method_25294(x + xx, y + yy, x + xx + cellW, y + yy + cellH, alt ? light : dark);
            }
        }
    }

    /**
     * For the 184-wide panel, alpha runs round(i / 183 * 255), from 0 at the left to 255 at the
     * right; a width of 1 draws fully opaque.
     */
    private static void drawHorizontalAlphaGradient(class_332 ctx, int x, int y, int w, int h, int rgb) {
        // Emit one vertical stripe per pixel → smooth alpha ramp without needing shader-level gradients.
        int slices = Math.max(1, w);
        for (int i = 0; i < slices; i++) {
            float t = slices == 1 ? 1f : (float) i / (slices - 1);
            int alpha = Math.round(t * 255f) & 0xFF;
            int color = (alpha << 24) | (rgb & 0x00FFFFFF);
            ctx.method_25294(x + i, y, x + i + 1, y + h, color);
        }
    }

    /**
     * Edges are inclusive, so a region of width w accepts w + 1 integer x positions.
     */
    private static boolean within(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx <= x + w && my >= y && my <= y + h;
    }

    private static float clamp01(float v) {
        return v < 0f ? 0f : (v > 1f ? 1f : v);
    }

    private static int clampByte(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    /**
     * Blends each RGB channel on its own and ignores both input alphas; the result is always
     * opaque.
     */
    private static int lerpColor(int a, int b, float t) {
        int ar = (a >> 16) & 0xFF;
        int ag = (a >> 8) & 0xFF;
        int ab = a & 0xFF;
        int br = (b >> 16) & 0xFF;
        int bg = (b >> 8) & 0xFF;
        int bb = b & 0xFF;
        int r = Math.round(ar + (br - ar) * t);
        int g = Math.round(ag + (bg - ag) * t);
        int bl = Math.round(ab + (bb - ab) * t);
        return 0xFF000000 | (r << 16) | (g << 8) | bl;
    }

    private static boolean isHexDigit(char c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }

    /**
     * Drops alpha and zero-pads, so 0xFF0000FF gives "0000FF".
     */
    private static String hexString(int argb) {
        return String.format("%06X", argb & 0x00FFFFFF);
    }

    /**
     * Input longer than six characters is cut to six; shorter input is filled with underscores, so
     * "AB" becomes "AB____".
     */
    private static String padToSix(String s) {
        if (s.length() >= 6) return s.substring(0, 6);
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < 6) sb.append('_');
        return sb.toString();
    }

    // Layout constants.
    private static final int SV_WIDTH = 180;
    private static final int SV_HEIGHT = 150;
    private static final int SV_HUE_GAP = 12;
    private static final int RIGHT_GAP = 12;
    private static final int BUTTON_CLUSTER_GAP = 8;
    private static final int PRESET_INPUT_HEIGHT = 16;
    private static final int PRESET_ROW_GAP = 6;
    private static final int PRESET_BUTTON_GAP = 6;
    private static final int PRESET_SAVE_WIDTH = 56;
    private static final int PRESET_CODE_WIDTH = 72;
    private static final int PRESET_PICKER_WIDTH = 164;
    private static final int MODAL_PADDING = 14;
    private static final int PRESET_MODAL_WIDTH = 308;
    private static final int PRESET_MODAL_HEIGHT = 220;
    private static final int IMPORT_MODAL_WIDTH = 324;
    private static final int IMPORT_MODAL_HEIGHT = 182;
    private static final int PRESET_LIST_ROW_HEIGHT = 22;
    private static final int PRESET_LIST_VISIBLE_ROWS = 6;
    private static final int PRESET_MODAL_BUTTON_WIDTH = 66;
    /**
     * Uses default settings, so null fields such as a blank payload name are left out of the
     * exported JSON.
     */
    private static final Gson PRESET_GSON = new GsonBuilder().create();
    /**
     * Marks a share code; decodePresetPayload rejects any text that does not start with it.
     */
    private static final String PRESET_CODE_PREFIX = "LMM1:";
    /**
     * Each status message stays visible for three seconds.
     */
    private static final long STATUS_DURATION_MS = 3000L;
    /** Bottom-right resize grip, unscaled local px. */
    private static final int SCALE_GRIP_SIZE = 14;
    private static final int SCALE_GRIP_COLOR = 0x60FFFFFF;

    /**
     * Shape of the JSON inside a share code; Gson fills these fields by name. overrides can still
     * come back null from a decoded payload, which importPresetCode checks.
     */
    @Environment(EnvType.CLIENT)
    private static final class PresetCodePayload {
        String name;
        Map<String, Integer> overrides = new LinkedHashMap<>();
    }
}
