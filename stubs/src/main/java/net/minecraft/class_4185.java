// Stand-in for Minecraft's ButtonWidget (intermediary class_4185): a box with a border and its message centred,
// pressed by a left click inside it; built through its builder (class_7840).
package net.minecraft;

import java.util.Objects;

public class class_4185 {
    private int x;
    private int y;
    private int width;
    private int height;
    private class_2561 message;
    private final class_4241 onPress;

    private class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
        this.onPress = onPress;
    }

    /** builder(message, onPress). */
    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    /** setMessage(Text). */
    public void method_25355(class_2561 newMessage) {
        this.message = Objects.requireNonNull(newMessage, "message");
    }

    public class_2561 message() {
        return message;
    }

    private boolean isInside(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /** render(context, mouseX, mouseY, delta). */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Draws two flat fills in fixed colours. Minecraft's ButtonWidget draws sprite textures
        // instead.
        boolean hovered = isInside(mouseX, mouseY);
        context.method_25294(x, y, x + width, y + height, hovered ? 0xFFFFFFFF : 0xFF000000);
        context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, hovered ? 0xFF6E6E6E : 0xFF4A4A4A);
        class_327 textRenderer = class_310.method_1551().field_1772;
        int textWidth = textRenderer.method_27525(message);
        context.method_51439(textRenderer, message, x + (width - textWidth) / 2, y + (height - 8) / 2, 0xFFFFFFFF, true);
    }

    /** mouseClicked(click, doubled): a left click inside presses the button. */
    public boolean method_25402(class_11909 click, boolean doubled) {
        // A left click inside the box always presses the button. Minecraft's widget also requires
        // the button to be active and visible, and it plays a click sound; this stub has neither.
        if (click.method_74245() == 0 && isInside(click.comp_4798(), click.comp_4799())) {
            onPress.onPress(this);
            return true;
        }
        return false;
    }

    /** ButtonWidget.PressAction. */
    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /** ButtonWidget.Builder. */
    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        private class_7840(class_2561 message, class_4241 onPress) {
            this.message = Objects.requireNonNull(message, "message");
            this.onPress = Objects.requireNonNull(onPress, "onPress");
        }

        /** dimensions(x, y, width, height). */
        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /** build(). */
        public class_4185 method_46431() {
            return new class_4185(x, y, width, height, message, onPress);
        }
    }
}
