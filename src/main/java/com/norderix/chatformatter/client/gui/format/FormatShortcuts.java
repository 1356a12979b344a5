package com.norderix.chatformatter.client.gui.format;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_11908;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

/**
 * Registry of the format-shortcut keybinds.
 *
 * <p>Holds a single keybind category (lazily created on first access)
 * plus a map from {@link FormatShortcut} to its registered keybinding.
 */
@Environment(EnvType.CLIENT)
public final class FormatShortcuts {

    private static class_304.class_11900 category;

    private FormatShortcuts() {}

    /** Returns the keybind category, creating it on first call. */
    public static synchronized class_304.class_11900 category() {
        if (category == null) {
            // Created lazily so the identifier is only built once the client asks for it.
            category = class_304.class_11900.method_74698(class_2960.method_60655("lotc_message_mirror", "main"));
        }
        return category;
    }

    private static final Map<FormatShortcut, class_304> BINDINGS = new EnumMap<>(FormatShortcut.class);

    /** Registers every shortcut keybind with Fabric; later calls do nothing. */
    public static void register() {
        // A non-empty map means registration already ran; keybinds are registered only once.
        if (!BINDINGS.isEmpty()) return;
        for (FormatShortcut shortcut : FormatShortcut.values()) {
            // Shortcuts are registered in enum order, and BINDINGS, as an EnumMap, iterates in the
            // same order.
            class_304 binding = KeyBindingHelper.registerKeyBinding(new class_304(
                    shortcut.translationKey(),
                    class_3675.class_307.field_1668,
                    shortcut.defaultKey(),
                    category()
            ));
            BINDINGS.put(shortcut, binding);
        }
    }

    /** Returns the shortcut whose binding matches {@code input} while Ctrl is held. */
    public static Optional<FormatShortcut> match(class_11908 input) {
        // Without Ctrl the key is ordinary typing, so nothing matches even when the key itself is
        // bound.
        if ((input.comp_4797() & GLFW.GLFW_MOD_CONTROL) == 0) return Optional.empty();
        for (Map.Entry<FormatShortcut, class_304> entry : BINDINGS.entrySet()) {
            // The first match in enum order wins if two shortcuts share a key.
            if (entry.getValue().method_1417(input)) {
                return Optional.of(entry.getKey());
            }
        }
        return Optional.empty();
    }

    /** Returns the live keybinding for the given shortcut. */
    public static class_304 binding(FormatShortcut shortcut) {
        // Returns null until register() has run.
        return BINDINGS.get(shortcut);
    }
}
