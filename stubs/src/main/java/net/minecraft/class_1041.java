// Stand-in for Minecraft's Window (intermediary class_1041): a real hidden 1920x1080 GLFW window at gui scale 2
// (960x540 scaled), plus the set of keys the host currently holds down (read by InputUtil).
package net.minecraft;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.lwjgl.glfw.GLFW;

public class class_1041 {
    private static final int WIDTH = 1920;
    private static final int HEIGHT = 1080;
    private static final int GUI_SCALE = 2;

    private final long handle;
    private final Set<Integer> heldKeys = ConcurrentHashMap.newKeySet();

    public class_1041(String title) {
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not initialise: an X display is needed (run under xvfb-run -a)");
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        long window = GLFW.glfwCreateWindow(WIDTH, HEIGHT, title, 0L, 0L);
        if (window == 0L) {
            throw new IllegalStateException("GLFW could not create a window");
        }
        this.handle = window;
    }

    /** getScaledWidth(). */
    public int method_4486() {
        // Always 960 here, whereas Minecraft's scaled width follows the framebuffer size and the
        // chosen GUI scale.
        return WIDTH / GUI_SCALE;
    }

    /** getScaledHeight(). */
    public int method_4502() {
        return HEIGHT / GUI_SCALE;
    }

    /** getHandle(): the GLFW window handle. */
    public long method_4490() {
        return handle;
    }

    // ---- host side: keys held down ----

    public void pressKey(int key) {
        heldKeys.add(key);
    }

    public void releaseKey(int key) {
        heldKeys.remove(key);
    }

    public boolean isKeyHeld(int key) {
        return heldKeys.contains(key);
    }
}
