// Stand-in for Minecraft's Text (intermediary class_2561): a styled text tree; factories for literal and empty text.
package net.minecraft;

public interface class_2561 extends class_5348 {

    /** Text.literal(String). */
    static class_5250 method_43470(String content) {
        return new class_5250(content);
    }

    /** Text.empty(). */
    static class_5250 method_43473() {
        return new class_5250("");
    }
}
