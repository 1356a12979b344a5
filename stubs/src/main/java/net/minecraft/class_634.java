// Stand-in for Minecraft's ClientPlayNetworkHandler (intermediary class_634): "sends" a chat message by printing
// "sent: <text>" and a command by printing "command: <command>", appending the text, or "command: <command>", to
// the client's log of sent messages.
package net.minecraft;

import java.util.List;

public class class_634 {
    private final List<String> sentLog;

    /** @param sentLog thread-safe list every sent message is appended to */
    public class_634(List<String> sentLog) {
        this.sentLog = sentLog;
    }

    /** sendChatMessage(String). */
    public void method_45729(String message) {
        synchronized (sentLog) {
            sentLog.add(message);
            System.out.println("sent: " + message);
        }
    }

    /** sendChatCommand(String), the command without its leading slash. */
    public void method_45730(String command) {
        synchronized (sentLog) {
            sentLog.add("command: " + command);
            System.out.println("command: " + command);
        }
    }
}
