/*
 * Drives joins, leaves and incoming lines through one shared GameHost and checks what the mod
 * sends. The channel command goes out once per session after joining play.lotc.co (with or without
 * a port) and receiving the news banner. The banner matches both through "receive" and through
 * "chat", regardless of letter case and double spaces. Each test sets any config fields it changes
 * back before it ends, because the host and config persist across tests.
 */
package com.norderix.chatformatter.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norderix.chatformatter.ConfigManager;
import com.norderix.chatformatter.GameSupport;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class AutoJoinTest {

    /**
     * This banner has two spaces and upper case, while the chat-path check below uses different
     * case and spacing. Both trigger the send.
     */
    private static final String READY = "receive --==== LATEST  news ====--";
    private static GameHost host;

    @BeforeAll
    static void startGame() throws Exception {
        // Starts with the join message enabled and the guide suppressed.
        host = GameSupport.start("{\"suppressOpeningGuide\": true, \"sendJoinMessage\": true}");
    }

    /** The messages sent while playing the given commands. */
    private static List<String> sentDuring(String... commands) {
        // Returns only the messages added during these commands, as a view over the host's list
        // taken from the size before them.
        int before = host.sentMessages().size();
        for (String command : commands) {
            host.run(command);
        }
        return host.sentMessages().subList(before, host.sentMessages().size());
    }

    @Test
    void readyMessageOnLotcSendsChannelCommandOnce() {
        // Joining alone, or receiving another line, sends nothing. The ":25565" port does not stop
        // the host from matching.
        assertEquals(List.of(), sentDuring("join play.lotc.co:25565", "receive Welcome to the server"));
        assertEquals(List.of("#rp"), sentDuring(READY));
        // A second banner in the same session sends nothing.
        assertEquals(List.of(), sentDuring(READY));
        assertEquals(List.of("#rp"), sentDuring("join play.lotc.co", READY), "a new session sends again");
    }

    @Test
    void joinMessageRules() {
        // Joining another host after play.lotc.co cancels the pending send, even for a host whose
        // name ends the same way.
        assertEquals(List.of(), sentDuring("join play.lotc.co", "join notlotc.co", READY), "look-alike host");
        assertEquals(List.of(), sentDuring("join mc.example.net:25565", READY), "another server");

        // The setting is checked at join and again when the banner arrives. Turning it off at
        // either point stops the send.
        ConfigManager.getConfig().sendJoinMessage = false;
        assertEquals(List.of(), sentDuring("join play.lotc.co", READY), "setting off at join");
        ConfigManager.getConfig().sendJoinMessage = true;
        host.run("join play.lotc.co");
        ConfigManager.getConfig().sendJoinMessage = false;
        assertEquals(List.of(), sentDuring(READY), "setting switched off before the ready message");
        ConfigManager.getConfig().sendJoinMessage = true;

        // Leaving before the banner cancels the send.
        assertEquals(List.of(), sentDuring("join play.lotc.co", "leave", READY), "left before the ready message");

        assertEquals(List.of("#rp"), sentDuring("join play.lotc.co", "chat --==== Latest News ====--"), "chat path");

        ConfigManager.getConfig().joinChannelCommand = "/ch rp";
        // A command with a leading slash is run as a command without the slash instead of being
        // sent as chat.
        assertEquals(List.of("command: ch rp"), sentDuring("join play.lotc.co", READY), "a slash command runs as a command");
        ConfigManager.getConfig().joinChannelCommand = "#rp";
    }
}
