// Stand-in for Minecraft's KeyBinding (intermediary class_304): a named key with a count of presses not yet
// consumed. The static list here is the game's key list that KeyBindingHelper adds to.
package net.minecraft;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_304 {
    private static final List<class_304> REGISTERED = new CopyOnWriteArrayList<>();

    private final String translationKey;
    private final class_3675.class_307 type;
    private final int code;
    private int pendingPresses;

    /**
     * Unlike Minecraft's, this constructor adds the binding to no key list; only register does
     * that.
     */
    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = Objects.requireNonNull(translationKey, "translationKey");
        this.type = Objects.requireNonNull(type, "type");
        this.code = code;
        Objects.requireNonNull(category, "category");
    }

    /** wasPressed(): consumes one counted press. */
    public synchronized boolean method_1436() {
        if (pendingPresses > 0) {
            pendingPresses--;
            return true;
        }
        return false;
    }

    /** matchesKey(KeyInput): same key code. */
    public boolean method_1417(class_11908 input) {
        return type == class_3675.class_307.field_1668 && input.comp_4795() == code;
    }

    private synchronized void countPress() {
        pendingPresses++;
    }

    // ---- the game's key list ----

    /** Adds a binding to the game's key list. */
    public static void register(class_304 binding) {
        if (REGISTERED.contains(binding)) {
            throw new IllegalArgumentException("key binding registered twice: " + binding.translationKey);
        }
        REGISTERED.add(binding);
    }

    /** A key was pressed while no screen is open: counts one press on every binding bound to it. */
    public static void onKeyPressed(int keyCode) {
        for (class_304 binding : REGISTERED) {
            if (binding.type == class_3675.class_307.field_1668 && binding.code == keyCode) {
                binding.countPress();
            }
        }
    }

    /** KeyBinding.Category. */
    public static final class class_11900 {
        private final class_2960 id;

        private class_11900(class_2960 id) {
            this.id = Objects.requireNonNull(id, "id");
        }

        /** create(Identifier). */
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }
    }
}
