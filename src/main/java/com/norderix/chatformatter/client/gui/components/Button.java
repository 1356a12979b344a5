package com.norderix.chatformatter.client.gui.components;

import com.norderix.chatformatter.client.gui.theme.Theme;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Text button: {@link IconButton}'s chrome with a centred label, which may carry § codes.
 */
@Environment(EnvType.CLIENT)
public class Button extends IconButton {

    private String text;

    public Button(int x, int y, int width, int height, String text, Runnable onClick) {
        // A null icon leaves only the chrome, and the label is drawn over it.
        super(x, y, width, height, null, onClick);
        this.text = text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void render(class_332 context, int mouseX, int mouseY) {
        super.render(context, mouseX, mouseY);
        class_310 mc = class_310.method_1551();
        // Nothing is drawn before the font exists or when there is no label.
        if (mc.field_1772 == null || text == null) return;
        // The label is centred on the measured width, which leaves § codes out.
        int textX = getX() + (getWidth() - mc.field_1772.method_1727(text)) / 2;
        // The +1 nudges the label down. For example, height 20 with a font height of 9 gives (20 -
        // 9) / 2 + 1 = 6.
        int textY = getY() + (getHeight() - mc.field_1772.field_2000) / 2 + 1;
        context.method_51433(mc.field_1772, text, textX, textY, Theme.TEXT_PRIMARY, false);
    }
}
