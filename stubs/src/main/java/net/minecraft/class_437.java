// Stand-in for Minecraft's Screen (intermediary class_437): size, client, text renderer, button children and the
// input/render hooks screens override; Escape closes it, as in the game.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.lwjgl.glfw.GLFW;

public abstract class class_437 {
    private final class_2561 title;
    private final List<class_4185> children = new ArrayList<>();

    /** width. */
    public int field_22789;
    /** height. */
    public int field_22790;
    /** client. */
    protected class_310 field_22787;
    /** textRenderer. */
    protected class_327 field_22793;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    /** Called by setScreen: fills in the client, size and text renderer, drops old children, runs init. */
    void open(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        children.clear();
        method_25426();
    }

    /** init(). */
    protected void method_25426() {
    }

    /** render(context, mouseX, mouseY, delta): draws the children. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_4185 child : List.copyOf(children)) {
            child.method_25394(context, mouseX, mouseY, delta);
        }
    }

    /** renderBackground(context, mouseX, mouseY, delta): dims what is behind the screen. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25296(0, 0, field_22789, field_22790, 0xC0101010, 0xD0101010);
    }

    /** close(). */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** addDrawableChild(widget). */
    protected <T extends class_4185> T method_37063(T child) {
        children.add(child);
        return child;
    }

    /** mouseClicked(click, doubled): offered to the children in order, true if one took it. */
    public boolean method_25402(class_11909 click, boolean doubled) {
        for (class_4185 child : List.copyOf(children)) {
            if (child.method_25402(click, doubled)) {
                return true;
            }
        }
        return false;
    }

    /** mouseReleased(click). */
    public boolean method_25406(class_11909 click) {
        // Releases, drags and scrolls never reach the children here, unlike the game, which passes
        // them on to its child elements.
        return false;
    }

    /** mouseDragged(click, dx, dy). */
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        return false;
    }

    /** mouseScrolled(x, y, horizontal, vertical). */
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    /** keyPressed(input): Escape closes the screen. */
    public boolean method_25404(class_11908 input) {
        // Escape always closes the screen here, while the game first asks shouldCloseOnEsc.
        if (input.comp_4795() == GLFW.GLFW_KEY_ESCAPE) {
            method_25419();
            return true;
        }
        return false;
    }

    /** charTyped(input). */
    public boolean method_25400(class_11905 input) {
        return false;
    }
}
