/*
 * Common mod entry point; its initializer registers nothing and does no work.
 */
package com.norderix.chatformatter;

import net.fabricmc.api.ModInitializer;

public class Chatformatter implements ModInitializer {

    @Override
    public void onInitialize() {
    }

}
