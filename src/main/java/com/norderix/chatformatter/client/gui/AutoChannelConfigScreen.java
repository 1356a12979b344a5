/*
 * Screen with two settings for the join message: an on/off toggle and a channel that cycles
 * through a fixed list, plus a Done button that returns to the parent screen. On init it reads the
 * shared config object from ResizableWindow, selects the channel whose command matches the stored
 * joinChannelCommand, and builds the buttons. Each click changes that same config object, relabels
 * its button, and calls ResizableWindow.saveConfig right away, so there is no cancel step.
 */
package com.norderix.chatformatter.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class AutoChannelConfigScreen extends class_437 {
    private final class_437 parent;
    private class_4185 enabledButton;
    private class_4185 channelButton;
    /**
     * Stays 0 when no stored command matches, such as a null or unknown one, so the first channel
     * is shown without the config being rewritten until the channel button is clicked.
     */
    private int channelIndex = 0;

    @Environment(EnvType.CLIENT)
    private static class Channel {
        final String display;
        final String command;
        Channel(String display, String command) {
            this.display = display;
            this.command = command;
        }
    }

    /**
     * Array order sets the cycling order; display is the label text with its leading § colour
     * code, and command is the value written to the config.
     */
    private static final Channel[] CHANNELS = new Channel[] {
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

    public AutoChannelConfigScreen(class_437 parent) {
        super(class_2561.method_43470("LotC Message Mirror Config"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        ChatFormatterConfig cfg = ResizableWindow.getConfig();
        for (int i = 0; i < CHANNELS.length; i++) {
            // The match ignores case, and break keeps the first matching entry.
            if (CHANNELS[i].command.equalsIgnoreCase(cfg.joinChannelCommand)) {
                channelIndex = i;
                break;
            }
        }

        int centerX = this.field_22789 / 2;
        // The buttons are 20 px high and sit 24 px apart, so shifting up 20 centres the
        // three-button stack.
        int centerY = this.field_22790 / 2 - 20;
        int buttonWidth = 200;
        int buttonHeight = 20;

        enabledButton = class_4185.method_46430(
                class_2561.method_43470(getEnabledText(cfg.sendJoinMessage)),
                button -> {
                    cfg.sendJoinMessage = !cfg.sendJoinMessage;
                    button.method_25355(class_2561.method_43470(getEnabledText(cfg.sendJoinMessage)));
                    ResizableWindow.saveConfig();
                })
                .method_46434(centerX - buttonWidth / 2, centerY, buttonWidth, buttonHeight)
                .method_46431();
        this.method_37063(enabledButton);

        channelButton = class_4185.method_46430(
                class_2561.method_43470(getChannelText()),
                button -> {
                    // Wraps at the end of the list: with nine channels, index 8 (ooc) gives (8 +
                    // 1) % 9 = 0, which is looc.
                    channelIndex = (channelIndex + 1) % CHANNELS.length;
                    // Only the command is stored; the display label is looked up again from
                    // channelIndex when the text is rebuilt.
                    cfg.joinChannelCommand = CHANNELS[channelIndex].command;
                    button.method_25355(class_2561.method_43470(getChannelText()));
                    ResizableWindow.saveConfig();
                })
                .method_46434(centerX - buttonWidth / 2, centerY + 24, buttonWidth, buttonHeight)
                .method_46431();
        this.method_37063(channelButton);

        class_4185 doneButton = class_4185.method_46430(
                class_2561.method_43470("Done"),
                button -> class_310.method_1551().method_1507(parent))
                .method_46434(centerX - buttonWidth / 2, centerY + 48, buttonWidth, buttonHeight)
                .method_46431();
        this.method_37063(doneButton);
    }

    private String getEnabledText(boolean enabled) {
        return "Auto Join Message: " + (enabled ? "§aON" : "§cOFF");
    }

    private String getChannelText() {
        return "Channel: " + CHANNELS[channelIndex].display;
    }

    @Override
    public void method_25419() {
        this.field_22787.method_1507(parent);
    }
}
