// Stand-in for Minecraft's ClientPlayerEntity (intermediary class_746): the local player, named "Player".
package net.minecraft;

public class class_746 {
    /** networkHandler. */
    public final class_634 field_3944;

    public class_746(class_634 networkHandler) {
        this.field_3944 = networkHandler;
    }

    /** getName(). */
    public class_2561 method_5477() {
        // The name is fixed here, while the game gives the player's profile name.
        return class_2561.method_43470("Player");
    }
}
