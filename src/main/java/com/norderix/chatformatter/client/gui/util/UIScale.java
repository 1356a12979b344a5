package com.norderix.chatformatter.client.gui.util;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

/**
 * Matrix-stack based zoom helpers for the ChatFormatter editor and HUD.
 * <p>
 * Every render/mouse method that participates in zooming must:
 * <ol>
 *   <li>Open a {@link #push(class_332, float, int, int)} / {@link #pop(class_332, float)}
 *       pair around its draw calls (render path only).</li>
 *   <li>Route any incoming mouse coordinate through {@link #toLocalX(double, float, int)}
 *       / {@link #toLocalY(double, float, int)} so hit-tests happen in the
 *       pre-transform coordinate space the widgets expect.</li>
 * </ol>
 * The {@code pivotX/Y} passed to both ends of a push/pop pair must be identical,
 * otherwise hit-tests are misaligned against the drawn content.
 */
@Environment(EnvType.CLIENT)
public final class UIScale {


    /** Lower clamp on scale. */
    public static final float MIN_SCALE = 0.5f;

    /** Upper clamp on scale. */
    public static final float MAX_SCALE = 2.5f;

    /** Sanity floor on the {@code anchorDistance} divisor in the drag math. */
    private static final double MIN_ANCHOR_DISTANCE = 1.0;

    private UIScale() { /* no instances */ }

    /** @return {@code scale} clamped to [{@link #MIN_SCALE}, {@link #MAX_SCALE}], or 1 if not finite. */
    public static float clamp(float scale) {
        // NaN or infinite input, for example from a zero or infinite drag ratio, resets the scale
        // to 1 instead of clamping to a bound.
        if (!Float.isFinite(scale)) return 1.0f;
        return Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
    }

    /**
     * Push a matrix stack frame that scales around {@code (pivotX, pivotY)} by
     * {@code scale}. No-op when {@code scale == 1.0f}.
     * <p>
     * The pushed frame applies, in order: {@code translate(pivot) ->
     * scale(scale, scale) -> translate(-pivot)}. Caller draws with raw
     * unscaled coordinates.
     */
    public static void push(class_332 ctx, float scale, int pivotX, int pivotY) {
        // The exact float comparison must match pop and toLocal: all three skip at the same value,
        // so the stack stays balanced.
        if (scale == 1.0f) return;
        ctx.method_51448().pushMatrix();
        ctx.method_51448().translate(pivotX, pivotY);
        ctx.method_51448().scale(scale, scale);
        // Reading bottom-up, points move so the pivot is at the origin, are scaled, then moved
        // back, so the pivot pixel stays fixed on screen.
        ctx.method_51448().translate(-pivotX, -pivotY);
    }

    /**
     * Pop the matrix frame set by {@link #push(class_332, float, int, int)}.
     * No-op when {@code scale == 1.0f}.
     */
    public static void pop(class_332 ctx, float scale) {
        if (scale == 1.0f) return;
        ctx.method_51448().popMatrix();
    }

    /** @return pre-transform x for mouse hit-tests. */
    public static double toLocalX(double screenX, float scale, int pivotX) {
        if (scale == 1.0f) return screenX;
        // This is the inverse of push: with pivot 100, scale 2 and screen 140, the local x is 100
        // + 40/2 = 120.
        return pivotX + (screenX - pivotX) / scale;
    }

    /** @return pre-transform y; see {@link #toLocalX}. */
    public static double toLocalY(double screenY, float scale, int pivotY) {
        if (scale == 1.0f) return screenY;
        return pivotY + (screenY - pivotY) / scale;
    }


    /**
     * Compute a new scale from a drag-resize: {@code anchorScale * (currentDist / anchorDist)}, clamped.
     * {@code anchorDist} is floored at {@link #MIN_ANCHOR_DISTANCE} pixels to avoid divide-by-zero.
     */
    public static float scaleFromDragDistance(double anchorDistance,
                                              double currentDistance,
                                              float anchorScale) {
        // A drag that starts on the anchor point would divide by zero. With a floor of 1 px, a 50
        // px drag at scale 1 gives 50, which clamps to 2.5.
        double safeAnchor = Math.max(anchorDistance, MIN_ANCHOR_DISTANCE);
        double ratio = currentDistance / safeAnchor;
        return clamp((float) (anchorScale * ratio));
    }

    /**
     * Euclidean distance between two points.
     */
    public static double distance(double ax, double ay, double bx, double by) {
        double dx = ax - bx;
        double dy = ay - by;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * True if either shift key is held, read from the raw key state.
     * Safe to call outside of a Screen context.
     */
    public static boolean isShiftDown() {
        class_310 mc = class_310.method_1551();
        // The client or window can be null early in startup or during shutdown, and then this
        // reports false instead of throwing.
        if (mc == null) return false;
        class_1041 window = mc.method_22683();
        if (window == null) return false;
        return class_3675.method_15987(window, GLFW.GLFW_KEY_LEFT_SHIFT)
                || class_3675.method_15987(window, GLFW.GLFW_KEY_RIGHT_SHIFT);
    }
}
