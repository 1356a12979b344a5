/*
 * Starts with no config, so the opening guide is on, and checks it appears only on the first
 * editor opened while F1 hides or shows it either time.
 */
package com.norderix.chatformatter.client.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norderix.chatformatter.GameSupport;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class OpeningGuideTest {

    @Test
    void guideShowsOnFirstEditorOnlyAndF1TogglesIt() throws Exception {
        GameHost host = GameSupport.start(null);
        host.run("join play.lotc.co");
        host.run("key C");
        assertTrue(GameSupport.texts(host).contains("How to write"));
        host.run("key F1");
        assertFalse(GameSupport.texts(host).contains("How to write"));

        // After ESCAPE closes the editor, reopening it does not bring the guide back by itself.
        host.run("key ESCAPE");
        assertNull(GameSupport.screen(host));
        host.run("key C");
        assertFalse(GameSupport.texts(host).contains("How to write"));
        host.run("key F1");
        assertTrue(GameSupport.texts(host).contains("How to write"));
    }
}
