package com.norderix.chatformatter.client.gui.format;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import org.lwjgl.glfw.GLFW;

/**
 * The three format-shortcut actions exposed as keybinds.
 * Each shortcut knows its id, the marker token it stands for,
 * and the default key. Translation keys derive from {@link #id()}.
 */
@Environment(EnvType.CLIENT)
public enum FormatShortcut {
    /**
     * Each token must match a toggle character FormatParser recognises, or inserting it would do
     * nothing.
     */
    BOLD("bold", '^', GLFW.GLFW_KEY_K),
    ITALIC("italic", '/', GLFW.GLFW_KEY_I),
    UNDERLINE("underline", '_', GLFW.GLFW_KEY_U);

    private final String id;
    private final char token;
    private final int defaultKey;

    FormatShortcut(String id, char token, int defaultKey) {
        this.id = id;
        this.token = token;
        this.defaultKey = defaultKey;
    }

    /** Stable id used as the translation key suffix. */
    public String id() { return id; }

    /** Format marker this shortcut stands for. */
    public char token() { return token; }

    /** GLFW keycode used as the default binding. */
    public int defaultKey() { return defaultKey; }

    /** Translation key, e.g. {@code key.lotc_message_mirror.format.bold}. */
    public String translationKey() {
        // The prefix must match the namespace used for the keybind category and the language
        // files.
        return "key.lotc_message_mirror.format." + id;
    }
}
