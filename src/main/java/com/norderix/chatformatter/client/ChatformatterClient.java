/*
 * Client entry point that loads the config, migrates legacy color keys, applies the theme,
 * registers the open-screen key and wires up connection and chat events. Joining a host that is
 * lotc.co or a subdomain of it, with sendJoinMessage on, arms two volatile flags. The first game
 * or chat message containing the ready text, compared after space and case normalization, then
 * sends the configured join command once for that session. Disconnecting, or joining any other
 * host, clears both flags. When the client stops, the config is saved and the message sender is
 * shut down.
 */
package com.norderix.chatformatter.client;

import com.norderix.chatformatter.ConfigManager;
import com.norderix.chatformatter.client.gui.ChatFormatterConfig;
import com.norderix.chatformatter.client.gui.ChatFormatterScreen;
import com.norderix.chatformatter.client.gui.format.FormatShortcuts;
import com.norderix.chatformatter.client.gui.theme.Theme;
import com.norderix.chatformatter.client.gui.theme.ThemePalette;
import com.norderix.chatformatter.client.gui.util.MessageSender;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class ChatformatterClient implements ClientModInitializer {

    /**
     * Only the host part is compared; both the bare domain and any subdomain match.
     */
    private static final String LOTC_HOST_SUFFIX = "lotc.co";
    /**
     * Stored in lower case because incoming text is lower-cased before matching.
     */
    private static final String DEFAULT_MAIN_SERVER_READY_MESSAGE = "--==== latest news ====--";
    private static class_304 openChatFormatterKey;

    /**
     * Set on joining a matching server and cleared once the command goes out or the session ends;
     * volatile because the connection and chat callbacks may run on different threads.
     */
    private static volatile boolean awaitingMainServerConfirmation = false;
    /**
     * Stops the command from being sent twice in one session, even if the ready text appears
     * again.
     */
    private static volatile boolean joinMessageSentForSession = false;

    @Override
    public void onInitializeClient() {
        ChatFormatterConfig bootConfig = ConfigManager.getConfig();
        // Gson sets a field to null when the JSON holds null there, so these maps are filled in
        // before the migration below iterates them.
        if (bootConfig.customColors == null) {
            bootConfig.customColors = new LinkedHashMap<>();
        }
        if (bootConfig.themePresets == null) {
            bootConfig.themePresets = new LinkedHashMap<>();
        }

        boolean migratedConfig = false;
        // The old single accent value moves under the "accent" key unless one is already set, and
        // the old field is nulled so this runs only once.
        if (bootConfig.customAccentHex != null) {
            bootConfig.customColors.putIfAbsent("accent", bootConfig.customAccentHex);
            bootConfig.customAccentHex = null;
            migratedConfig = true;
        }

        // A "border" key is dropped from the custom colors, while in each preset its value becomes
        // the accent when no accent is already set.
        if (bootConfig.customColors.remove("border") != null) {
            migratedConfig = true;
        }
        for (Map<String, Integer> presetOverrides : bootConfig.themePresets.values()) {
            if (presetOverrides == null) {
                continue;
            }
            Integer legacyBorder = presetOverrides.remove("border");
            if (legacyBorder != null) {
                presetOverrides.putIfAbsent("accent", legacyBorder);
                migratedConfig = true;
            }
        }
        // Saves only when something was migrated, so a normal start does not rewrite the file.
        if (migratedConfig) {
            ConfigManager.saveConfig();
        }

        ThemePalette base = ThemePalette.byIdOrDefault(bootConfig.themePaletteId);
        // The custom colors are laid over the palette chosen by the stored id before the theme is
        // applied.
        Theme.apply(base.applyOverrides(bootConfig.customColors));

        // Bound to the C key by default; registered before the tick handler below, which reads the
        // binding.
        openChatFormatterKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.lotc_message_mirror.open",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_C,
                FormatShortcuts.category()
        ));
        FormatShortcuts.register();

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (openChatFormatterKey.method_1436()) {
                // A screen opens only when field_1687 and field_1724 are both non-null.
                if (client.field_1687 != null && client.field_1724 != null) {
                    client.method_1507(new ChatFormatterScreen());
                }
            }
        });

        // When joining an LOTC address, wait for the server's ready message
        // before sending the configured channel command.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            ChatFormatterConfig cfg = ConfigManager.getConfig();
            // Each rejecting path clears both flags, so a wait armed on an earlier server cannot
            // fire here.
            if (!cfg.sendJoinMessage) {
                awaitingMainServerConfirmation = false;
                joinMessageSentForSession = false;
                return;
            }

            if (client.method_1558() == null) {
                awaitingMainServerConfirmation = false;
                joinMessageSentForSession = false;
                return;
            }

            // isLotcAddress also strips any port; for example "Play.LOTC.co:25565" becomes
            // "play.lotc.co" and matches.
            String address = client.method_1558().field_3761.toLowerCase();
            if (!isLotcAddress(address)) {
                awaitingMainServerConfirmation = false;
                joinMessageSentForSession = false;
                return;
            }

            // Armed but not yet sent: the command waits for the ready message, and the sent flag
            // is reset for this new session.
            awaitingMainServerConfirmation = true;
            joinMessageSentForSession = false;
        });

        // Listen for the main-server ready message before sending the join command.
        ClientReceiveMessageEvents.GAME.register((message, overlay) ->
                maybeSendJoinMessage(class_310.method_1551(), message.getString())
        );
        // Game and chat messages go through the same check, so the ready text is caught whichever
        // way the server sends it.
        ClientReceiveMessageEvents.CHAT.register((message, signedMessage, sender, params, receptionTimestamp) ->
                maybeSendJoinMessage(class_310.method_1551(), message.getString())
        );

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            awaitingMainServerConfirmation = false;
            joinMessageSentForSession = false;
        });

        // Saving on shutdown persists any in-memory changes not yet written.
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> ConfigManager.saveConfig());
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> MessageSender.shutdown());
    }

    /**
     * Null until onInitializeClient has registered the binding.
     */
    public static class_304 getOpenChatFormatterKey() {
        return openChatFormatterKey;
    }

    private static void maybeSendJoinMessage(class_310 client, String rawMessage) {
        // The cheap flag check comes first, so most messages return before any text is normalized.
        if (!awaitingMainServerConfirmation || joinMessageSentForSession) {
            return;
        }

        if (!matchesMainServerReadyMessage(rawMessage)) {
            return;
        }

        ChatFormatterConfig cfg = ConfigManager.getConfig();
        // The setting may have been turned off between joining and the ready message; that case
        // disarms the wait.
        if (!cfg.sendJoinMessage) {
            awaitingMainServerConfirmation = false;
            joinMessageSentForSession = false;
            return;
        }

        // Returning here leaves the wait armed, so a later matching message can still send the
        // command.
        if (client.field_1724 == null || client.method_1562() == null || client.method_1558() == null) {
            return;
        }

        String address = client.method_1558().field_3761.toLowerCase();
        // Rechecked against the current address in case the server changed since the join event.
        if (!isLotcAddress(address)) {
            awaitingMainServerConfirmation = false;
            joinMessageSentForSession = false;
            return;
        }

        // A null or blank command returns with the flags untouched, so nothing is sent but later
        // ready messages are still checked.
        String msg = cfg.joinChannelCommand == null ? "" : cfg.joinChannelCommand.trim();
        if (msg.isEmpty()) {
            return;
        }

        // Both flags change before the task is queued, so a second ready message arriving before
        // it runs is ignored.
        joinMessageSentForSession = true;
        awaitingMainServerConfirmation = false;

        // Chat events may come from off the render thread; the command is sent on the client
        // thread with the player rechecked. A slash command goes out as a command, anything else
        // (a "#rp" channel prefix) as chat.
        client.execute(() -> {
            if (client.field_1724 != null && client.field_1724.field_3944 != null) {
                // For example, "/channel rp" is passed on as "channel rp", without the slash.
                if (msg.startsWith("/")) {
                    client.field_1724.field_3944.method_45730(msg.substring(1));
                } else {
                    client.field_1724.field_3944.method_45729(msg);
                }
            }
        });
    }

    private static boolean matchesMainServerReadyMessage(String rawMessage) {
        if (rawMessage == null || rawMessage.isBlank()) {
            return false;
        }

        String identifier = effectiveJoinIdentifierMessage();
        String normalized = rawMessage
                .replace('\u00A0', ' ')
                .replaceAll("\\s+", " ")
                .trim()
                .toLowerCase();
        return normalized.contains(identifier);
    }

    private static String effectiveJoinIdentifierMessage() {
        ChatFormatterConfig cfg = ConfigManager.getConfig();
        String configured = cfg.joinIdentifierMessage;
        if (configured == null || configured.isBlank()) {
            return DEFAULT_MAIN_SERVER_READY_MESSAGE;
        }
        // The config default "--==== Latest News ====--" becomes "--==== latest news ====--" here.
        return configured
                .replace('\u00A0', ' ')
                .replaceAll("\\s+", " ")
                .trim()
                .toLowerCase();
    }

    private static boolean isLotcAddress(String address) {
        if (address == null || address.isBlank()) {
            return false;
        }

        String normalized = address.trim().toLowerCase();
        // "lotc.co:25565" becomes "lotc.co", while "notlotc.co" fails because a suffix match needs
        // the leading dot.
        int colonIndex = normalized.indexOf(':');
        if (colonIndex >= 0) {
            normalized = normalized.substring(0, colonIndex);
        }

        return normalized.equals(LOTC_HOST_SUFFIX) || normalized.endsWith("." + LOTC_HOST_SUFFIX);
    }
}
