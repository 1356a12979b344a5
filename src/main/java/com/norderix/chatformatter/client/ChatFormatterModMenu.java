/*
 * Plugs the chat formatter settings into Mod Menu, so the mod's config button opens the
 * formatter's config screen.
 */
package com.norderix.chatformatter.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;
import com.norderix.chatformatter.client.gui.ChatFormatterScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class ChatFormatterModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // A new screen instance is built on each call rather than one being reused.
        return new ConfigScreenFactory<class_437>() {
            @Override
            public class_437 create(class_437 parent) {
                // Opens straight to the config screen; the parent screen is not used
                return new ChatFormatterScreen();
            }
        };
    }
}
