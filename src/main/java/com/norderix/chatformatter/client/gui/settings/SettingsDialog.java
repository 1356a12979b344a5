/*
 * A modal settings panel that edits four values on the shared config object from
 * ConfigManager.getConfig(): the auto-join toggle, the join channel command picked from a fixed
 * list, the opening-guide toggle and the join identifier message. The host calls layout with its
 * own bounds to create or move every widget, then calls render and renderTooltip each frame and
 * forwards mouse, key and character events, all of which do nothing and return false while the
 * dialog is hidden. Each toggle or channel pick writes the config and calls
 * ConfigManager.saveConfig() at once, and identifier edits are saved after every handled input.
 * open() reloads all widget state from the config, and close() saves the identifier text before
 * hiding.
 */
package com.norderix.chatformatter.client.gui.settings;

import com.norderix.chatformatter.ConfigManager;
import com.norderix.chatformatter.client.gui.ChatFormatterConfig;
import com.norderix.chatformatter.client.gui.SimpleTextInputComponent;
import com.norderix.chatformatter.client.gui.components.Button;
import com.norderix.chatformatter.client.gui.components.Dropdown;
import com.norderix.chatformatter.client.gui.theme.Theme;
import com.norderix.chatformatter.client.gui.util.Constants;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class SettingsDialog {
    @Environment(EnvType.CLIENT)
    private record Channel(String display, String command) {}

    /**
     * Index 0 is the fallback whenever the configured command matches no entry, so reordering this
     * array changes which channel an unknown config value shows as.
     */
    private static final Channel[] CHANNELS = new Channel[]{
            new Channel("§7looc", "#looc"),
            new Channel("§csooc", "#sooc"),
            new Channel("§bqooc", "#qooc"),
            new Channel("§9wooc", "#wooc"),
            new Channel("§2roleplay", "#rp"),
            new Channel("§cshout", "#s"),
            new Channel("§bundertone", "#q"),
            new Channel("§9whisper", "#w"),
            new Channel("§8ooc", "#ooc")
    };

    private static final String TITLE = "§lSettings";
    private static final String TOGGLE_LABEL = "Auto Join Channel";
    private static final String GUIDE_TOGGLE_LABEL = "Opening Guide";
    private static final String IDENTIFIER_LABEL = "Join Identifier";
    private static final String IDENTIFIER_PLACEHOLDER = "Main server message...";
    /**
     * Split on newlines in render and drawn one line per row beneath the identifier input.
     */
    private static final String IDENTIFIER_NOTE = "§7Only change this if §6LotC §7removes or changes the\n§e\"Latest News\" §7message used to identify §bmain§7.";
    /**
     * Used both when the configured identifier is null or blank and when the saved text trims to
     * empty, so the field can never persist an empty value.
     */
    private static final String DEFAULT_IDENTIFIER_MESSAGE = "--==== Latest News ====--";
    private static final String TOGGLE_TOOLTIP_ON =
            "§eCurrently: §a§lOn\n" +
                    "§7The §bselected channel command §7is sent automatically\n" +
                    "§7after the §6main-server confirmation §7message appears.";
    private static final String TOGGLE_TOOLTIP_OFF =
            "§eCurrently: §c§lOff\n" +
                    "§7No channel command is sent automatically when you join.\n" +
                    "§7Turn §aauto-join §7on if you want the mod to switch channels\n" +
                    "§7after the §6main-server confirmation §7message appears.";
    private static final String GUIDE_TOOLTIP_ON =
            "§eCurrently: §a§lOn\n" +
                    "§7The §binstruction overlay §7appears the first time you open\n" +
                    "§6Message Mirror §7after starting Minecraft.\n" +
                    "§7Press §eF1 §7anytime to show or hide it.";
    private static final String GUIDE_TOOLTIP_OFF =
            "§eCurrently: §c§lOff\n" +
                    "§6Message Mirror §7opens straight into the editor with §8no overlay§7.\n" +
                    "§7Press §eF1 §7if you need the guide.";
    private static final String CHANNEL_TOOLTIP =
            "§7Which §b#channel §7command to send when §aauto-join §7is §aon§7,\n" +
                    "§7right after the §6main-server confirmation §7message appears.";

    /**
     * The panel is centred in the host area passed to layout; all row positions are offsets from
     * panelX/panelY plus these constants.
     */
    private static final int PANEL_WIDTH = 320;
    private static final int PANEL_HEIGHT = 224;
    private static final int PANEL_PADDING = 14;
    private static final int ROW_HEIGHT = 22;
    private static final int ROW_GAP = 6;
    private static final int CONTROL_WIDTH = 110;
    private static final int JOIN_TOGGLE_WIDTH = 52;
    private static final int CHANNEL_BUTTON_WIDTH = CONTROL_WIDTH;
    private static final int COMBINED_CONTROL_GAP = 6;
    private static final int IDENTIFIER_INPUT_HEIGHT = 18;
    private static final int IDENTIFIER_INPUT_TOP_GAP = 8;
    private static final int IDENTIFIER_NOTE_TOP_GAP = 6;

    private boolean visible = false;

    private int panelX;
    private int panelY;

    private Button toggleButton;
    private Button guideToggleButton;
    private Button channelButton;
    private Button doneButton;
    private Dropdown channelDropdown;
    private SimpleTextInputComponent identifierInput;
    private boolean showChannelDropdown = false;

    /**
     * Index into CHANNELS for the current join channel; it always points at a valid entry because
     * it is only ever set from a loop index or to 0.
     */
    private int channelIndex;

    public SettingsDialog() {
        syncChannelIndexFromConfig();
    }

    public void layout(int hostX, int hostY, int hostWidth, int hostHeight) {
        // Example: a host of 0,0,854,480 gives panelX 267 and panelY 128; a host narrower than 320
        // yields a negative offset and the panel overhangs both sides.
        panelX = hostX + (hostWidth - PANEL_WIDTH) / 2;
        panelY = hostY + (hostHeight - PANEL_HEIGHT) / 2;

        int rowX = panelX + PANEL_PADDING;
        int rowRight = panelX + PANEL_WIDTH - PANEL_PADDING;
        // The 16 is the title band and the 8 a gap below it; cursorLabelY repeats this same
        // arithmetic, so both must change together. With panelY 128 the first row starts at 166.
        int cursorY = panelY + PANEL_PADDING + 16 + 8;
        class_327 tr = textRenderer();
        // Uses field_2000 of the renderer as the label line height, falling back to 9 when no
        // renderer exists yet.
        int rowLabelHeight = tr != null ? tr.field_2000 : 9;

        int channelButtonX = rowRight - CHANNEL_BUTTON_WIDTH;
        // Centres the button on the label row and then lifts it 3 pixels; with height 9 and
        // cursorY 166 this is 166 + 6 - 3 = 169.
        int channelButtonY = cursorY + (ROW_HEIGHT - rowLabelHeight) / 2 - 3;
        // The join toggle sits left of the channel button on the same row; with rowRight 573 the
        // channel button starts at 463 and the toggle at 463 - 6 - 52 = 405.
        int toggleButtonX = channelButtonX - COMBINED_CONTROL_GAP - JOIN_TOGGLE_WIDTH;
        int toggleButtonY = channelButtonY;
        boolean enabled = getConfig().sendJoinMessage;
        // Buttons are built once and only moved afterwards, so their labels are set here only at
        // creation; later label changes come from open() or the toggle callbacks.
        if (toggleButton == null) {
            toggleButton = new Button(toggleButtonX, toggleButtonY, JOIN_TOGGLE_WIDTH, Constants.BUTTON_HEIGHT, toggleButtonLabel(enabled), this::toggleAutoJoin);
        } else {
            toggleButton.setPosition(toggleButtonX, toggleButtonY);
            toggleButton.setSize(JOIN_TOGGLE_WIDTH, Constants.BUTTON_HEIGHT);
        }
        if (channelButton == null) {
            channelButton = new Button(channelButtonX, channelButtonY, CHANNEL_BUTTON_WIDTH, Constants.BUTTON_HEIGHT, channelButtonLabel(), this::toggleChannelDropdown);
        } else {
            channelButton.setPosition(channelButtonX, channelButtonY);
            channelButton.setSize(CHANNEL_BUTTON_WIDTH, Constants.BUTTON_HEIGHT);
        }
        // The dropdown is anchored under the channel button, so it is rebuilt after every move; it
        // must follow the channel button's creation or rebuildChannelDropdown leaves it null.
        rebuildChannelDropdown();
        cursorY += ROW_HEIGHT + ROW_GAP;

        int guideToggleX = rowRight - CONTROL_WIDTH;
        int guideToggleY = cursorY + (ROW_HEIGHT - rowLabelHeight) / 2 - 3;
        // "On" for this button means the guide is shown, which is the inverse of
        // suppressOpeningGuide.
        boolean guideOn = !getConfig().suppressOpeningGuide;
        if (guideToggleButton == null) {
            guideToggleButton = new Button(guideToggleX, guideToggleY, CONTROL_WIDTH, Constants.BUTTON_HEIGHT, toggleButtonLabel(guideOn), this::toggleOpeningGuide);
        } else {
            guideToggleButton.setPosition(guideToggleX, guideToggleY);
            guideToggleButton.setSize(CONTROL_WIDTH, Constants.BUTTON_HEIGHT);
        }

        cursorY += ROW_HEIGHT + ROW_GAP;
        // The identifier row has its label on its own line, with the input placed the label height
        // plus 8 pixels below the row top and stretched across the full padded width.
        int identifierInputY = cursorY + rowLabelHeight + IDENTIFIER_INPUT_TOP_GAP;
        int identifierInputWidth = rowRight - rowX;
        String identifierMessage = identifierMessage();
        if (identifierInput == null) {
            identifierInput = new SimpleTextInputComponent(rowX, identifierInputY, identifierInputWidth, IDENTIFIER_INPUT_HEIGHT, IDENTIFIER_PLACEHOLDER);
            identifierInput.setTextYOffset(1);
            identifierInput.setText(identifierMessage);
        } else {
            identifierInput.setPosition(rowX, identifierInputY);
            identifierInput.setSize(identifierInputWidth, IDENTIFIER_INPUT_HEIGHT);
            // Leaves the text alone while the field is focused so a layout pass mid-edit cannot
            // overwrite what is being typed; otherwise it pulls in the config value, such as the
            // default after a blank was saved.
            if (!identifierInput.isFocused() && !identifierMessage.equals(identifierInput.getText())) {
                identifierInput.setText(identifierMessage);
            }
        }

        int doneWidth = 70;
        // The Done button is pinned to the bottom-right corner inside the padding, independent of
        // the rows above.
        int doneX = panelX + PANEL_WIDTH - PANEL_PADDING - doneWidth;
        int doneY = panelY + PANEL_HEIGHT - PANEL_PADDING - Constants.BUTTON_HEIGHT;
        if (doneButton == null) {
            doneButton = new Button(doneX, doneY, doneWidth, Constants.BUTTON_HEIGHT, "Done", this::close);
        } else {
            doneButton.setPosition(doneX, doneY);
            doneButton.setSize(doneWidth, Constants.BUTTON_HEIGHT);
        }
    }

    public void render(class_332 ctx, int mouseX, int mouseY) {
        if (!visible) return;
        class_327 tr = textRenderer();
        // Nothing is drawn until the client's text renderer exists, since every label needs it.
        if (tr == null) return;

        // Dim the rest of the preview with a large scrim.
        ctx.method_25294(panelX - 4096, panelY - 4096, panelX + PANEL_WIDTH + 4096, panelY + PANEL_HEIGHT + 4096, 0x80000000);
        Theme.dropShadow(ctx, panelX, panelY, PANEL_WIDTH, PANEL_HEIGHT);
        Theme.panel(ctx, panelX, panelY, PANEL_WIDTH, PANEL_HEIGHT, Theme.SURFACE_RAISED, true);

        int textX = panelX + PANEL_PADDING;
        // Labels use the centred row position without the 3-pixel lift applied to the buttons in
        // layout, and each later row is 28 pixels (ROW_HEIGHT + ROW_GAP) lower.
        int rowLabelY = cursorLabelY(tr);

        int titleY = panelY + PANEL_PADDING;
        ctx.method_51439(tr, class_2561.method_43470(TITLE), textX, titleY + 2, Theme.TEXT_PRIMARY, false);
        int underline = titleY + 16 + 2;
        Theme.fadeDivider(ctx, textX, panelX + PANEL_WIDTH - PANEL_PADDING, underline, Theme.BORDER);

        ctx.method_51439(tr, class_2561.method_43470(TOGGLE_LABEL), textX, rowLabelY, Theme.TEXT_PRIMARY, false);
        int guideRowY = rowLabelY + ROW_HEIGHT + ROW_GAP;
        ctx.method_51439(tr, class_2561.method_43470(GUIDE_TOGGLE_LABEL), textX, guideRowY, Theme.TEXT_PRIMARY, false);

        int identifierLabelY = guideRowY + ROW_HEIGHT + ROW_GAP;
        ctx.method_51439(tr, class_2561.method_43470(IDENTIFIER_LABEL), textX, identifierLabelY, Theme.TEXT_PRIMARY, false);

        if (toggleButton != null) toggleButton.render(ctx, mouseX, mouseY);
        if (guideToggleButton != null) guideToggleButton.render(ctx, mouseX, mouseY);
        if (channelButton != null) channelButton.render(ctx, mouseX, mouseY);
        if (doneButton != null) doneButton.render(ctx, mouseX, mouseY);

        if (identifierInput != null) {
            identifierInput.render(ctx, mouseX, mouseY, 0f);
            // The note position is recomputed from the label row rather than read from the input,
            // so changes to layout's identifier offsets must be mirrored in identifierInputY.
            int noteY = identifierInputY(tr);
            for (String line : IDENTIFIER_NOTE.split("\\n")) {
                ctx.method_51439(tr, class_2561.method_43470(line), textX, noteY, 0xFFFFFFFF, false);
                noteY += tr.field_2000 + 1;
            }
        }

        // Drawn last so the open list lies over the buttons, input and note beneath it.
        if (showChannelDropdown && channelDropdown != null) {
            channelDropdown.render(ctx, mouseX, mouseY);
        }
    }

    public void renderTooltip(class_332 ctx, int mouseX, int mouseY, int viewportWidth, int viewportHeight) {
        if (!visible) return;
        class_327 tr = textRenderer();
        if (tr == null) return;

        // Only one tooltip is chosen per frame, checked in the order join toggle, channel button,
        // guide toggle; the toggle texts are picked from the live config so they always match the
        // current state.
        String tooltipText = null;
        if (toggleButton != null && toggleButton.isHovered(mouseX, mouseY)) {
            tooltipText = getConfig().sendJoinMessage ? TOGGLE_TOOLTIP_ON : TOGGLE_TOOLTIP_OFF;
        } else if (channelButton != null && channelButton.isHovered(mouseX, mouseY)) {
            tooltipText = CHANNEL_TOOLTIP;
        } else if (guideToggleButton != null && guideToggleButton.isHovered(mouseX, mouseY)) {
            tooltipText = getConfig().suppressOpeningGuide ? GUIDE_TOOLTIP_OFF : GUIDE_TOOLTIP_ON;
        }

        if (tooltipText == null) return;

        String[] lines = tooltipText.split("\\n");
        int maxWidth = 0;
        for (String line : lines) {
            maxWidth = Math.max(maxWidth, tr.method_27525(class_2561.method_43470(line)));
        }

        int padding = 4;
        int lineHeight = tr.field_2000 + 1;
        int boxWidth = maxWidth + padding * 2;
        // Example: a three-line tooltip with line height 9 gives lineHeight 10 and boxHeight 30 +
        // 8 - 1 = 37.
        int boxHeight = lineHeight * lines.length + padding * 2 - 1;

        // The box starts 12 pixels right of and 12 above the cursor, is pulled back inside the
        // right and bottom edges with a 2-pixel margin, and the left/top clamps run last so they
        // win when the box is larger than the viewport.
        int boxX = mouseX + 12;
        int boxY = mouseY - 12;

        if (boxX + boxWidth > viewportWidth) {
            boxX = viewportWidth - boxWidth - 2;
        }
        if (boxY + boxHeight > viewportHeight) {
            boxY = viewportHeight - boxHeight - 2;
        }
        if (boxX < 2) boxX = 2;
        if (boxY < 2) boxY = 2;

        Theme.dropShadow(ctx, boxX, boxY, boxWidth, boxHeight);
        Theme.panel(ctx, boxX, boxY, boxWidth, boxHeight, Theme.SURFACE_DEEP, true);

        int textX = boxX + padding;
        int textY = boxY + padding;
        for (String line : lines) {
            ctx.method_51439(tr, class_2561.method_43470(line), textX, textY, 0xFFFFFFFF, false);
            textY += lineHeight;
        }
    }

    /**
     * Every click is consumed (returns true) while the dialog is visible, so nothing behind the
     * modal reacts to it.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!visible) return false;

        // The text field gets the first chance at every click that the open dropdown, lying over
        // it, does not cover. A click elsewhere unfocuses it and saves its contents before buttons
        // act, so an edit is never lost when another control is used.
        boolean onDropdown = showChannelDropdown && channelDropdown != null && channelDropdown.isHovered(mouseX, mouseY);
        if (identifierInput != null && !onDropdown && identifierInput.mouseClicked(mouseX, mouseY, button)) {
            showChannelDropdown = false;
            return true;
        }
        if (identifierInput != null) {
            identifierInput.setFocused(false);
            saveIdentifierMessage();
        }

        // The dropdown is checked before the buttons because its list can lie over them; a handled
        // pick also closes it.
        if (showChannelDropdown && channelDropdown != null && channelDropdown.mouseClicked(mouseX, mouseY, button)) {
            showChannelDropdown = false;
            return true;
        }

        if (toggleButton != null && toggleButton.mouseClicked(mouseX, mouseY, button)) return true;
        if (guideToggleButton != null && guideToggleButton.mouseClicked(mouseX, mouseY, button)) return true;
        if (channelButton != null && channelButton.mouseClicked(mouseX, mouseY, button)) return true;
        if (doneButton != null && doneButton.mouseClicked(mouseX, mouseY, button)) return true;

        // With the dropdown open, a click inside the panel that hit nothing only closes the list;
        // a click outside the panel falls through and closes the whole dialog.
        if (showChannelDropdown) {
            showChannelDropdown = false;
            if (isWithinPanel(mouseX, mouseY)) return true;
        }

        if (!isWithinPanel(mouseX, mouseY)) close();
        return true;
    }

    /**
     * While visible every key is swallowed, even ones nothing handles, so host shortcuts do not
     * fire under the dialog.
     */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!visible) return false;
        // Escape goes through close(), which saves the identifier text first.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            close();
            return true;
        }
        if (identifierInput != null && identifierInput.isFocused()) {
            // Enter commits the edit by unfocusing and saving without passing the key to the
            // input.
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                identifierInput.setFocused(false);
                saveIdentifierMessage();
                return true;
            }
            if (identifierInput.keyPressed(keyCode, scanCode, modifiers)) {
                // Any key the input handles triggers a save, so the config follows each edit as it
                // happens.
                saveIdentifierMessage();
                return true;
            }
        }
        return true;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Drags reach the input only while it has focus; otherwise the host may handle them.
        if (!visible || identifierInput == null || !identifierInput.isFocused()) {
            return false;
        }
        return identifierInput.mouseDragged(mouseX, mouseY, button, deltaX, deltaY);
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (!visible || identifierInput == null) {
            return false;
        }
        boolean handled = identifierInput.mouseReleased(mouseX, mouseY, button);
        // A release that leaves the input focused counts as handled and saves, whether or not the
        // input itself reported handling it.
        if (identifierInput.isFocused()) {
            saveIdentifierMessage();
            return true;
        }
        return handled;
    }

    public boolean charTyped(char chr, int modifiers) {
        if (!visible || identifierInput == null || !identifierInput.isFocused()) {
            return false;
        }
        boolean handled = identifierInput.charTyped(chr, modifiers);
        // Saves only on characters the input accepted, so ignored characters cause no config
        // write.
        if (handled) {
            saveIdentifierMessage();
        }
        return handled;
    }

    /**
     * Reopening reloads the channel, toggles and identifier from config, so external changes or a
     * previous blank-to-default normalization show up.
     */
    public void open() {
        syncChannelIndexFromConfig();
        showChannelDropdown = false;
        // All three buttons are created in the same layout pass, so a non-null channel button
        // means the toggle and guide buttons exist too.
        if (channelButton != null) {
            channelButton.setText(channelButtonLabel());
            toggleButton.setText(toggleButtonLabel(getConfig().sendJoinMessage));
            guideToggleButton.setText(toggleButtonLabel(!getConfig().suppressOpeningGuide));
        }
        if (identifierInput != null) {
            identifierInput.setText(identifierMessage());
            identifierInput.setFocused(false);
        }
        visible = true;
    }

    public void close() {
        if (identifierInput != null) {
            identifierInput.setFocused(false);
        }
        // Runs even when the input was never built, because saveIdentifierMessage returns early in
        // that case.
        saveIdentifierMessage();
        showChannelDropdown = false;
        visible = false;
    }

    public boolean isVisible() {
        return visible;
    }

    private void toggleAutoJoin() {
        ChatFormatterConfig cfg = getConfig();
        cfg.sendJoinMessage = !cfg.sendJoinMessage;
        ConfigManager.saveConfig();
        if (toggleButton != null) {
            // The label is refreshed by building a new Button at the old position with the same
            // size and callback; the next layout call moves it as usual.
            toggleButton = new Button(toggleButton.getX(), toggleButton.getY(), JOIN_TOGGLE_WIDTH, Constants.BUTTON_HEIGHT,
                    toggleButtonLabel(cfg.sendJoinMessage), this::toggleAutoJoin);
        }
    }

    private void toggleOpeningGuide() {
        ChatFormatterConfig cfg = getConfig();
        cfg.suppressOpeningGuide = !cfg.suppressOpeningGuide;
        ConfigManager.saveConfig();
        if (guideToggleButton != null) {
            guideToggleButton = new Button(
                    guideToggleButton.getX(),
                    guideToggleButton.getY(),
                    guideToggleButton.getWidth(),
                    guideToggleButton.getHeight(),
                    toggleButtonLabel(!cfg.suppressOpeningGuide),
                    this::toggleOpeningGuide
            );
        }
    }

    private void toggleChannelDropdown() {
        showChannelDropdown = !showChannelDropdown;
    }

    private void selectChannel(Dropdown.DropdownItem item) {
        // Items whose value is not a Channel are ignored and change nothing.
        if (!(item.getValue() instanceof Channel selected)) return;
        for (int i = 0; i < CHANNELS.length; i++) {
            // If no entry matches, channelIndex keeps its old value and that channel is written
            // back to the config.
            if (CHANNELS[i].command.equalsIgnoreCase(selected.command)) {
                channelIndex = i;
                break;
            }
        }
        ChatFormatterConfig cfg = getConfig();
        // Stores the canonical command from CHANNELS, so a case variant is normalised on save.
        cfg.joinChannelCommand = CHANNELS[channelIndex].command;
        ConfigManager.saveConfig();
        if (channelButton != null) {
            channelButton = new Button(channelButton.getX(), channelButton.getY(), CHANNEL_BUTTON_WIDTH, Constants.BUTTON_HEIGHT,
                    channelButtonLabel(), this::toggleChannelDropdown);
        }
        // Rebuilt so the selected flag moves to the new entry and the list follows the replaced
        // channel button.
        rebuildChannelDropdown();
        showChannelDropdown = false;
    }

    private void syncChannelIndexFromConfig() {
        String cmd = getConfig().joinChannelCommand;
        for (int i = 0; i < CHANNELS.length; i++) {
            // equalsIgnoreCase returns false for null, so a missing command falls through to index
            // 0; for example "#RP" matches index 4.
            if (CHANNELS[i].command.equalsIgnoreCase(cmd)) {
                channelIndex = i;
                return;
            }
        }
        channelIndex = 0;
    }

    private static String toggleButtonLabel(boolean enabled) {
        return enabled ? "§aOn" : "§cOff";
    }

    private String channelButtonLabel() {
        return CHANNELS[channelIndex].display;
    }

    /**
     * Clears the dropdown when the channel button does not exist yet, since its position and width
     * come from that button.
     */
    private void rebuildChannelDropdown() {
        if (channelButton == null) {
            channelDropdown = null;
            return;
        }
        List<Dropdown.DropdownItem> items = Arrays.stream(CHANNELS)
                .map(channel -> new Dropdown.DropdownItem(channel.display, channel, channel.display, -1, channel.command.equalsIgnoreCase(CHANNELS[channelIndex].command)))
                .collect(Collectors.toList());
        channelDropdown = Dropdown.createList(
                channelButton.getX(),
                channelButton.getY() + channelButton.getHeight(),
                channelButton.getWidth(),
                items,
                this::selectChannel
        );
    }

    private int cursorLabelY(class_327 tr) {
        // With panelY 128 and height 9 this returns 166 + (22 - 9) / 2 = 172.
        int rowLabelHeight = tr != null ? tr.field_2000 : 9;
        int cursorY = panelY + PANEL_PADDING + 16 + 8;
        return cursorY + (ROW_HEIGHT - rowLabelHeight) / 2;
    }

    private int identifierInputY(class_327 tr) {
        // Skips two rows (the join and guide rows) to reach the identifier label, then adds the
        // label height, the input's gap and height, and the note gap to get the first note line.
        int identifierLabelY = cursorLabelY(tr) + (ROW_HEIGHT + ROW_GAP) * 2;
        int rowLabelHeight = tr != null ? tr.field_2000 : 9;
        return identifierLabelY + rowLabelHeight + IDENTIFIER_INPUT_TOP_GAP + IDENTIFIER_INPUT_HEIGHT + IDENTIFIER_NOTE_TOP_GAP;
    }

    private boolean isWithinPanel(double mouseX, double mouseY) {
        // Edges are inclusive, so a click exactly on the panel border counts as inside and does
        // not close it.
        return mouseX >= panelX && mouseX <= panelX + PANEL_WIDTH
                && mouseY >= panelY && mouseY <= panelY + PANEL_HEIGHT;
    }

    private void saveIdentifierMessage() {
        if (identifierInput == null) {
            return;
        }
        ChatFormatterConfig cfg = getConfig();
        String raw = identifierInput.getText();
        // Surrounding whitespace is dropped before saving, so "  abc  " is stored as "abc" and an
        // all-space entry becomes the default message.
        String normalized = raw != null ? raw.trim() : "";
        cfg.joinIdentifierMessage = normalized.isEmpty() ? DEFAULT_IDENTIFIER_MESSAGE : normalized;
        // Writes on every call, even when the value did not change.
        ConfigManager.saveConfig();
    }

    private String identifierMessage() {
        String configured = getConfig().joinIdentifierMessage;
        // Uses isBlank here while saving uses trim, so a stored whitespace-only value also shows
        // as the default.
        if (configured == null || configured.isBlank()) {
            return DEFAULT_IDENTIFIER_MESSAGE;
        }
        return configured;
    }

    private static ChatFormatterConfig getConfig() {
        return ConfigManager.getConfig();
    }

    private static class_327 textRenderer() {
        class_310 mc = class_310.method_1551();
        // Returns null before the client instance exists; callers then skip drawing or fall back
        // to a line height of 9.
        return mc != null ? mc.field_1772 : null;
    }
}
