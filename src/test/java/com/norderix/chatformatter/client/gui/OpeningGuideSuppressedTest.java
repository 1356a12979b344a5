/*
 * With suppressOpeningGuide set in the starting config, the first editor shows its "Message
 * Mirror" title but not the guide's "How to write" text.
 */
package com.norderix.chatformatter.client.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norderix.chatformatter.GameSupport;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class OpeningGuideSuppressedTest {

    @Test
    void suppressedGuideIsNotShownOnFirstEditor() throws Exception {
        GameHost host = GameSupport.start("{\"suppressOpeningGuide\": true}");
        host.run("join play.lotc.co");
        host.run("key C");
        assertTrue(GameSupport.texts(host).contains("Message Mirror"));
        assertFalse(GameSupport.texts(host).contains("How to write"));
    }
}
