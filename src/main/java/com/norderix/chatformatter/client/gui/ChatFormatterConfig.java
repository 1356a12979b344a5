package com.norderix.chatformatter.client.gui;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class ChatFormatterConfig {
    // Window position and scale
    public int windowX = -1;
    public int windowY = -1;
    public int windowWidth = 500;
    public int windowHeight = 350;
    public float windowScale = 1.0f;
    public float colorPickerScale = 1.0f;

    // User preferences
    public String customPlayerName = "";
    public String selectedEmoteColor = "#555555"; // Dark gray
    // Active character profile ID
    public String activeCharacterId = "";

    // UI/UX
    public boolean suppressOpeningGuide = false; // Whether to suppress the opening guide

    // Join behavior
    public boolean sendJoinMessage = false;
    public String joinChannelCommand = "#rp";
    /**
     * Matched case-insensitively and with whitespace collapsed, so capitalization here does not
     * matter.
     */
    public String joinIdentifierMessage = "--==== Latest News ====--";

    // Theme
    public String themePaletteId = "midnight";
    /** Legacy accent color; moved into {@link #customColors} at client startup. */
    public Integer customAccentHex = null;
    /**
     * Keys are color role names such as "accent"; values are packed integer colors.
     */
    public Map<String, Integer> customColors = new LinkedHashMap<>();
    /** Stored per-theme color overrides. */
    public Map<String, Map<String, Integer>> themePresets = new LinkedHashMap<>();

    // Custom emote presets
    public Map<String, String> customEmotePresets = new LinkedHashMap<>();

    // Character profiles (id -> profile)
    public Map<String, CharacterProfile> characters = new LinkedHashMap<>();

    @Environment(EnvType.CLIENT)
    public static class CharacterProfile {
        public String name = "";
        public String emoteColor = "#555555";

        /**
         * Gson uses the no-arg constructor, so missing JSON fields keep these defaults.
         */
        public CharacterProfile() {
        }

        public CharacterProfile(String name, String emoteColor) {
            this.name = name;
            this.emoteColor = emoteColor;
        }
    }
}
