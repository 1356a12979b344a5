// Stand-in for Minecraft's InputUtil (intermediary class_3675): key state lookup and the key type enum.
package net.minecraft;

public final class class_3675 {
    private class_3675() {
    }

    /** isKeyPressed(Window, int key): whether that key is held down. */
    public static boolean method_15987(class_1041 window, int key) {
        return window.isKeyHeld(key);
    }

    /** InputUtil.Type. */
    public enum class_307 {
        /** KEYSYM: GLFW key codes. */
        field_1668
    }
}
