/*
 * Builds and drives the message editor. On the first init it creates a ResizableWindow at the
 * default size from a fresh config, centred in the game window, along with the input, the preview
 * and three title-bar buttons. Every init and every window change then reruns layoutComponents to
 * place them. Rendering draws the window and its parts under a UIScale transform in the window's
 * local space, then draws the guide, the settings dialog and the colour picker unscaled on top.
 * Each input event goes first to an open colour picker, then to a visible settings dialog, and
 * only then to the window and its parts, with mouse positions converted into local space through
 * the window's content scale.
 */
package com.norderix.chatformatter.client.gui;

import com.norderix.chatformatter.ConfigManager;
import com.norderix.chatformatter.client.gui.components.Button;
import com.norderix.chatformatter.client.gui.components.IconButton;
import com.norderix.chatformatter.client.gui.components.Icons;
import com.norderix.chatformatter.client.gui.components.TitleBarLayout;
import com.norderix.chatformatter.client.gui.format.FormatShortcut;
import com.norderix.chatformatter.client.gui.format.FormatShortcuts;
import com.norderix.chatformatter.client.gui.picker.ColorPickerOverlay;
import com.norderix.chatformatter.client.gui.settings.SettingsDialog;
import com.norderix.chatformatter.client.gui.theme.Theme;
import com.norderix.chatformatter.client.gui.theme.ThemePalette;
import com.norderix.chatformatter.client.gui.util.Constants;
import com.norderix.chatformatter.client.gui.util.MessageSender;
import com.norderix.chatformatter.client.gui.util.UIScale;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/**
 * The editor: a resizable window holding the message input and its live chat preview, with the
 * settings gear, Theme and Send on the title bar, and the opening guide, settings dialog and
 * colour picker as overlays.
 */
@Environment(EnvType.CLIENT)
public class ChatFormatterScreen extends class_437 {

    /**
     * Serves as the screen title and the window title, and is measured when the minimum window
     * width is computed.
     */
    private static final String TITLE = "Message Mirror";
    /**
     * Shown in the input while it is empty.
     */
    private static final String PLACEHOLDER = "Enter message... (F1 shows the guide)";
    /** Right to left: the gear is pinned to the right edge. */
    private static final List<TitleBarLayout.ButtonSpec> TITLE_BUTTONS = List.of(
            new TitleBarLayout.ButtonSpec("settings", "", 0, Constants.BUTTON_HEIGHT),
            new TitleBarLayout.ButtonSpec("theme", "Theme"),
            new TitleBarLayout.ButtonSpec("send", "Send")
    );
    /**
     * Inset between the window's content area and the input and preview on every side except the
     * bottom, where the footer row takes its place.
     */
    private static final int CONTENT_PADDING = 8;
    /**
     * Vertical space between the input and the preview.
     */
    private static final int CONTENT_GAP = 6;
    /** Row under the preview for the counter, tall enough to keep the parts clear of the resize grip. */
    private static final int FOOTER_HEIGHT = 18;

    /**
     * The § codes are drawn as formatting. The guide box width is taken from the widest line as
     * measured by the font.
     */
    private static final String[] GUIDE_LINES = {
            "§lHow to write",
            "§fPlain text or §7\"straight quotes\"§f is dialogue: it gets curly",
            "§fquotes, a capital letter and a full stop.",
            "§7*§f starts an emote in your emote colour; quotes inside it",
            "§fare dialogue. §7**§f starts a dramatic emote, shown as [!].",
            "§7^bold^  /italic/  _underline_",
            "§7#RRGGBB§f colours what follows; §7#RRGGBB>>#RRGGBB§f is a gradient.",
            "§7%username%  %time%  %server%§f are filled in.",
            "§fCtrl+K, Ctrl+I, Ctrl+U wrap the selection in bold, italic, underline.",
            "§fEnter starts a new line; lines are joined by spaces when sent.",
            "§fOver 256 characters goes out in chunks ending in \"--\" (750 at most).",
            "§eF1§f shows or hides this guide."
    };

    /** The guide opens by itself only on the first editor of a game session. */
    private static boolean openingGuideOffered = false;

    /**
     * Stays null until the first init. The null check in init relies on this so the parts are
     * built only once, and later inits (for example after the game window is resized) keep the
     * typed text and the window's position.
     */
    private ResizableWindow window;
    private TextInputComponent textInput;
    private TextPreviewComponent preview;
    private IconButton settingsButton;
    private Button themeButton;
    private Button sendButton;
    /**
     * Built once per editor and reused on each open. Its visibility decides whether it receives
     * the input events.
     */
    private final SettingsDialog settingsDialog = new SettingsDialog();
    /**
     * Non-null only while the picker is open. The picker's save and cancel callbacks set it back
     * to null.
     */
    private ColorPickerOverlay colorPicker;
    /**
     * Toggled by F1, and starts as chosen in the constructor.
     */
    private boolean showGuide;

    public ChatFormatterScreen() {
        super(class_2561.method_43470(TITLE));
        // The flag is set whether or not the guide is shown. An editor opened first with the guide
        // suppressed therefore uses up the session's one offer.
        showGuide = !openingGuideOffered && !ConfigManager.getConfig().suppressOpeningGuide;
        openingGuideOffered = true;
    }

    /**
     * The emote colour of the active character profile, else the configured one, as "#RRGGBB".
     */
    public static String getSelectedEmoteColor() {
        ChatFormatterConfig.CharacterProfile profile = activeCharacter();
        return profile != null ? profile.emoteColor : ConfigManager.getConfig().selectedEmoteColor;
    }

    private static ChatFormatterConfig.CharacterProfile activeCharacter() {
        ChatFormatterConfig cfg = ConfigManager.getConfig();
        // With no character map or no active id, or an id missing from the map, this returns null,
        // and callers fall back to the global config values.
        if (cfg.characters == null || cfg.activeCharacterId == null) return null;
        return cfg.characters.get(cfg.activeCharacterId);
    }

    /** Runs on open and again whenever the game window changes size. */
    @Override
    protected void method_25426() {
        // Builds the parts only on the first init of this screen instance.
        if (window == null) {
            // The starting size comes from a new config's defaults, not from the loaded config.
            // For example, with a default width of 500 in a 960-wide game window, x = (960 - 500)
            // / 2 = 230.
            ChatFormatterConfig defaults = new ChatFormatterConfig();
            window = new ResizableWindow(TITLE,
                    (field_22789 - defaults.windowWidth) / 2, (field_22790 - defaults.windowHeight) / 2,
                    defaults.windowWidth, defaults.windowHeight);
            // Keeps the width of the button strip, plus its edge margin and gap, free at the right
            // end of the title bar.
            window.setReservedTitleBarRight(TitleBarLayout.buttonStripWidth(TITLE_BUTTONS) + Constants.EDGE_MARGIN + Constants.BUTTON_GAP);

            // The 1×1 bounds are placeholders. layoutComponents sets the real bounds at the end of
            // this init.
            textInput = new TextInputComponent(0, 0, 1, 1);
            textInput.setPlaceholder(PLACEHOLDER);
            // Focused from the start, so typing reaches the input without a click.
            textInput.setFocused(true);
            preview = new TextPreviewComponent(0, 0, 1, 1);
            ChatFormatterConfig.CharacterProfile profile = activeCharacter();
            // Uses the active character's name, else the configured custom player name.
            preview.setCustomPlayerName(profile != null ? profile.name : ConfigManager.getConfig().customPlayerName);
            textInput.setPreviewComponent(preview);

            // The gear takes the accent colour while hovered and the secondary text colour
            // otherwise. Its spec has an empty label.
            settingsButton = new IconButton(0, 0, 1, 1,
                    (ctx, x, y, w, h, hovered) -> Icons.drawGear(ctx, x, y, w, h, hovered ? Theme.ACCENT : Theme.TEXT_SECONDARY),
                    this::openSettings);
            themeButton = new Button(0, 0, 1, 1, "Theme", this::openColorPicker);
            sendButton = new Button(0, 0, 1, 1, "Send", this::send);
        }
        // Also clamps the window into a resized game window.
        window.setMinimumSize(TitleBarLayout.computeMinWindowWidth(TITLE, TITLE_BUTTONS), Constants.WINDOW_MIN_HEIGHT_FLOOR);
        // Runs after setMinimumSize because that call may have moved or resized the window.
        layoutComponents();
    }

    /** Places the parts in the window's unscaled space; run after every move, resize or rescale. */
    private void layoutComponents() {
        int x = window.getContentX() + CONTENT_PADDING;
        int y = window.getContentY() + CONTENT_PADDING;
        int width = window.getContentWidth() - CONTENT_PADDING * 2;
        // The footer row replaces the bottom padding, so the counter sits below the preview.
        int height = window.getContentHeight() - CONTENT_PADDING - FOOTER_HEIGHT;
        // Example: content 484 wide and 300 high gives width 468, height 300 - 8 - 18 = 274, input
        // (274 - 6) / 2 = 134 and preview 274 - 134 - 6 = 134. When the difference is odd, the
        // preview gets the extra pixel.
        int inputHeight = (height - CONTENT_GAP) / 2;
        textInput.setPosition(x, y);
        textInput.setSize(width, inputHeight);
        preview.setPosition(x, y + inputHeight + CONTENT_GAP);
        preview.setSize(width, height - inputHeight - CONTENT_GAP);

        // Placements are in the same local space as the window's position, and each one is matched
        // to its button by id.
        for (TitleBarLayout.Placement placement : TitleBarLayout.layout(window.getX(), window.getY(), window.getWidth(), TITLE_BUTTONS)) {
            switch (placement.id()) {
                case "settings" -> {
                    settingsButton.setPosition(placement.x(), placement.y());
                    settingsButton.setSize(placement.width(), placement.height());
                }
                case "theme" -> {
                    themeButton.setPosition(placement.x(), placement.y());
                    themeButton.setSize(placement.width(), placement.height());
                }
                // Any id other than settings and theme lands here. With the three specs above,
                // that id is send.
                default -> {
                    sendButton.setPosition(placement.x(), placement.y());
                    sendButton.setSize(placement.width(), placement.height());
                }
            }
        }
    }

    private void openSettings() {
        // Lays the dialog out over the whole screen before it opens. render lays it out again
        // every frame, so it follows screen resizes.
        settingsDialog.layout(0, 0, field_22789, field_22790);
        settingsDialog.open();
    }

    private void openColorPicker() {
        ChatFormatterConfig cfg = ConfigManager.getConfig();
        // A new picker is built on each open, starting from the current palette and the saved
        // custom colours. It is given applyTheme so it can apply overrides while they are being
        // edited.
        colorPicker = new ColorPickerOverlay(field_22789, field_22790,
                ThemePalette.byIdOrDefault(cfg.themePaletteId), cfg.customColors,
                ChatFormatterScreen::applyTheme,
                overrides -> {
                    // On save, the overrides are copied into a new map, written to disk and
                    // applied, and then the picker is closed.
                    cfg.customColors = new LinkedHashMap<>(overrides);
                    ConfigManager.saveConfig();
                    applyTheme(cfg.customColors);
                    colorPicker = null;
                },
                () -> {
                    // On cancel, the saved colours are reapplied, undoing anything the picker
                    // applied while it was open, and then the picker is closed.
                    applyTheme(cfg.customColors);
                    colorPicker = null;
                });
    }

    private static void applyTheme(Map<String, Integer> overrides) {
        // The theme is the palette named in the config, or the default palette, with the given
        // colour overrides layered over it.
        Theme.apply(ThemePalette.byIdOrDefault(ConfigManager.getConfig().themePaletteId).applyOverrides(overrides));
    }

    /**
     * The completion callback is the screen's close method, so a message that is sent also closes
     * the editor.
     */
    private void send() {
        // An empty message sends nothing and never completes, so the editor stays open.
        MessageSender.sendMessage(textInput.getText(), this::method_25419);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Fills the whole screen with a vertical gradient. super is not called, so this gradient
        // is the only background drawn.
        context.method_25296(0, 0, field_22789, field_22790, Constants.GRADIENT_TOP, Constants.GRADIENT_BOTTOM);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Converts the mouse position into the window's unscaled local space, the same space the
        // parts were laid out in, so hover tests line up.
        float scale = window.getContentScale();
        int localX = (int) UIScale.toLocalX(mouseX, scale, window.getX());
        int localY = (int) UIScale.toLocalY(mouseY, scale, window.getY());

        // Everything between push and pop is drawn in local space. The overlays after pop use
        // screen coordinates and the raw mouse position.
        UIScale.push(context, scale, window.getX(), window.getY());
        window.render(context, localX, localY, delta);
        textInput.render(context, localX, localY, delta);
        preview.render(context, localX, localY, delta);
        settingsButton.render(context, localX, localY);
        themeButton.render(context, localX, localY);
        sendButton.render(context, localX, localY);
        // The counter counts raw characters in the input and is coloured against
        // Constants.MAX_RAW.
        int length = textInput.getText().length();
        int counterColor = Theme.counterColor(length, Constants.MAX_RAW);
        // The pill is centred 20 units in from the window's right edge and halfway down the footer
        // row. Its fill keeps the counter's RGB with alpha 0x20, so 0xFFFF5555 becomes 0x20FF5555.
        Theme.pill(context, window.getX() + window.getWidth() - 20, window.getY() + window.getHeight() - FOOTER_HEIGHT / 2,
                length + "/" + Constants.MAX_RAW, counterColor, (counterColor & 0x00FFFFFF) | 0x20000000);
        UIScale.pop(context, scale);

        // The overlays are drawn in this order (guide, dialog, picker), so the picker ends up on
        // top.
        if (showGuide) {
            renderGuide(context);
        }
        if (settingsDialog.isVisible()) {
            // The dialog is laid out again each frame so it always covers the current screen size.
            settingsDialog.layout(0, 0, field_22789, field_22790);
            settingsDialog.render(context, mouseX, mouseY);
            settingsDialog.renderTooltip(context, mouseX, mouseY, field_22789, field_22790);
        }
        if (colorPicker != null) {
            colorPicker.render(context, mouseX, mouseY, delta);
        }
    }

    private void renderGuide(class_332 context) {
        // Example: for a font line height h, the 12 guide lines and 10 of padding on each side
        // give a box 12 * (h + 2) + 20 high, centred on the screen.
        int lineHeight = field_22793.field_2000 + 2;
        int textWidth = 0;
        for (String line : GUIDE_LINES) {
            textWidth = Math.max(textWidth, field_22793.method_1727(line));
        }
        int padding = 10;
        int boxWidth = textWidth + padding * 2;
        int boxHeight = GUIDE_LINES.length * lineHeight + padding * 2;
        int boxX = (field_22789 - boxWidth) / 2;
        int boxY = (field_22790 - boxHeight) / 2;
        Theme.dropShadow(context, boxX, boxY, boxWidth, boxHeight);
        Theme.panel(context, boxX, boxY, boxWidth, boxHeight, Theme.SURFACE_DEEP, true);
        int textY = boxY + padding;
        for (String line : GUIDE_LINES) {
            // Every line starts in the primary text colour, and its § codes change the colour from
            // there.
            context.method_51433(field_22793, line, boxX + padding, textY, Theme.TEXT_PRIMARY, false);
            textY += lineHeight;
        }
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        double mouseX = click.comp_4798();
        double mouseY = click.comp_4799();
        int button = click.method_74245();
        // While the picker is open it receives every click, and the click is always reported as
        // handled.
        if (colorPicker != null) {
            colorPicker.mouseClicked(mouseX, mouseY, button, doubled);
            return true;
        }
        // A visible dialog receives every click, and its own result is returned.
        if (settingsDialog.isVisible()) {
            return settingsDialog.mouseClicked(mouseX, mouseY, button);
        }

        float scale = window.getContentScale();
        double localX = UIScale.toLocalX(mouseX, scale, window.getX());
        double localY = UIScale.toLocalY(mouseY, scale, window.getY());
        // The title controls sit inside the window's drag handle, so they are asked first.
        if (settingsButton.mouseClicked(localX, localY, button)
                || themeButton.mouseClicked(localX, localY, button)
                || sendButton.mouseClicked(localX, localY, button)) {
            return true;
        }
        // The window takes every click inside it; only one outside the input and the preview is
        // its own (a drag, resize, scale or reset gesture).
        boolean inWindow = window.mouseClicked(mouseX, mouseY, button, doubled);
        // Laid out again right away because the click may have moved, resized, rescaled or reset
        // the window.
        layoutComponents();
        // The bounds test includes the input's edges.
        boolean onInput = localX >= textInput.getX() && localX <= textInput.getX() + textInput.getWidth()
                && localY >= textInput.getY() && localY <= textInput.getY() + textInput.getHeight();
        // For a click inside the window but off the input, the preview gets a chance. If the
        // preview does not take it, the click is consumed as the window's own.
        if (inWindow && !onInput && !preview.mouseClicked(localX, localY, button)) {
            return true;
        }
        if (textInput.mouseClicked(localX, localY, button)) {
            return true;
        }
        // When neither part takes the click, it still counts as handled if it landed inside the
        // window.
        return preview.mouseClicked(localX, localY, button) || inWindow;
    }

    @Override
    public boolean method_25406(class_11909 click) {
        double mouseX = click.comp_4798();
        double mouseY = click.comp_4799();
        int button = click.method_74245();
        // The picker and the dialog receive releases the same way they receive clicks.
        if (colorPicker != null) {
            colorPicker.mouseReleased(mouseX, mouseY, button);
            return true;
        }
        if (settingsDialog.isVisible()) {
            return settingsDialog.mouseReleased(mouseX, mouseY, button);
        }
        // The window ends any gesture in progress, and the layout follows the window's final
        // bounds.
        window.mouseReleased(mouseX, mouseY, button);
        layoutComponents();
        float scale = window.getContentScale();
        // Only the input's result is returned. The window's release never makes this report true.
        return textInput.mouseReleased(UIScale.toLocalX(mouseX, scale, window.getX()),
                UIScale.toLocalY(mouseY, scale, window.getY()), button);
    }

    @Override
    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        double mouseX = click.comp_4798();
        double mouseY = click.comp_4799();
        int button = click.method_74245();
        if (colorPicker != null) {
            colorPicker.mouseDragged(mouseX, mouseY, button, deltaX, deltaY);
            return true;
        }
        if (settingsDialog.isVisible()) {
            return settingsDialog.mouseDragged(mouseX, mouseY, button, deltaX, deltaY);
        }
        // The window is asked first. If it is moving or resizing, the parts are laid out again and
        // the input sees nothing.
        if (window.mouseDragged(mouseX, mouseY, button, deltaX, deltaY)) {
            layoutComponents();
            return true;
        }
        float scale = window.getContentScale();
        // The drag deltas arrive in screen units and are divided by the scale into local units. At
        // scale 2, a deltaX of 10 becomes 5.
        return textInput.mouseDragged(UIScale.toLocalX(mouseX, scale, window.getX()),
                UIScale.toLocalY(mouseY, scale, window.getY()), button, deltaX / scale, deltaY / scale);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (colorPicker != null) {
            colorPicker.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
            return true;
        }
        // A visible dialog swallows scrolling, and nothing underneath scrolls.
        if (settingsDialog.isVisible()) {
            return true;
        }
        float scale = window.getContentScale();
        // Only the preview scrolls, and only by the vertical amount.
        return preview.mouseScrolled(UIScale.toLocalX(mouseX, scale, window.getX()),
                UIScale.toLocalY(mouseY, scale, window.getY()), verticalAmount);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        int keyCode = input.comp_4795();
        int scanCode = input.comp_4796();
        int modifiers = input.comp_4797();
        // While the picker is open, every key is consumed, including Escape.
        if (colorPicker != null) {
            colorPicker.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }
        if (settingsDialog.isVisible()) {
            return settingsDialog.keyPressed(keyCode, scanCode, modifiers);
        }
        // Format shortcuts are checked before F1 and before the input, so the input never sees
        // those key combinations.
        Optional<FormatShortcut> shortcut = FormatShortcuts.match(input);
        if (shortcut.isPresent()) {
            // Toggles the shortcut's token around the input's selection.
            textInput.toggleFormat(shortcut.get().token());
            return true;
        }
        // F1 is only reached when no overlay is open, so the guide cannot be toggled while the
        // picker or dialog is showing.
        if (keyCode == GLFW.GLFW_KEY_F1) {
            showGuide = !showGuide;
            return true;
        }
        if (textInput.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }
        // Escape closes the editor, as it does any screen.
        return super.method_25404(input);
    }

    @Override
    public boolean method_25400(class_11905 input) {
        // The code point may need a surrogate pair. Character.toChars gives one or two chars, and
        // each one is routed on its own.
        boolean handled = false;
        for (char chr : Character.toChars(input.comp_4793())) {
            if (colorPicker != null) {
                colorPicker.charTyped(chr);
                handled = true;
            } else if (settingsDialog.isVisible()) {
                // The dialog swallows typing, so nothing reaches the message underneath it.
                settingsDialog.charTyped(chr, input.comp_4794());
                handled = true;
            } else {
                // The result is true if the input accepted any of the chars.
                handled |= textInput.charTyped(chr, input.comp_4794());
            }
        }
        return handled;
    }
}
