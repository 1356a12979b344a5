// Stand-in for Minecraft's Keyboard (intermediary class_309): clipboard access through GLFW and the window handle.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_309 {
    private final class_1041 window;

    public class_309(class_1041 window) {
        this.window = window;
    }

    /** setClipboard(String). */
    public void method_1455(String text) {
        GLFW.glfwSetClipboardString(window.method_4490(), text);
    }

    /** getClipboard(): "" when the clipboard holds no text. */
    public String method_1460() {
        String text = GLFW.glfwGetClipboardString(window.method_4490());
        return text == null ? "" : text;
    }
}
