// Stand-in for Minecraft's DrawContext (intermediary class_332): paints into an ARGB BufferedImage through
// Graphics2D (source-over blending), every draw through the current transform of a JOML Matrix3x2fStack.
// Text is drawn glyph by glyph into 6-px cells with a small AWT monospaced font; every drawn text run is kept.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;
import org.joml.Matrix3x2fStack;

public class class_332 {

    /** One piece of same-styled text as drawn: top-left after the transform, ARGB colour actually used. */
    public record TextRun(String text, int x, int y, int color, boolean bold, boolean italic, boolean underline) {
    }

    private static final Map<String, BufferedImage> TEXTURES = new ConcurrentHashMap<>();
    private static final Font PLAIN = new Font(Font.MONOSPACED, Font.PLAIN, 8);
    private static final Font BOLD = new Font(Font.MONOSPACED, Font.BOLD, 8);
    private static final Font ITALIC = new Font(Font.MONOSPACED, Font.ITALIC, 8);
    private static final Font BOLD_ITALIC = new Font(Font.MONOSPACED, Font.BOLD | Font.ITALIC, 8);
    /** Baseline of a glyph below the top of its 9-px line. */
    private static final int BASELINE = 7;

    private final BufferedImage image;
    private final Graphics2D graphics;
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(64);
    private final List<TextRun> texts = new ArrayList<>();

    public class_332(int width, int height) {
        this.image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
        this.graphics = image.createGraphics();
        graphics.setComposite(AlphaComposite.SrcOver);
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    }

    /** getMatrices(). */
    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    /** The picture drawn so far. */
    public BufferedImage image() {
        return image;
    }

    /** Every text run drawn so far, in drawing order. */
    public List<TextRun> texts() {
        return Collections.unmodifiableList(texts);
    }

    private AffineTransform currentTransform() {
        return new AffineTransform(matrices.m00, matrices.m01, matrices.m10, matrices.m11, matrices.m20, matrices.m21);
    }

    private void applyTransform() {
        graphics.setTransform(currentTransform());
    }

    // ---- fills ----

    /** fill(x1, y1, x2, y2, argb); reversed corners are swapped. */
    public void method_25294(int x1, int y1, int x2, int y2, int argb) {
        int left = Math.min(x1, x2);
        int right = Math.max(x1, x2);
        int top = Math.min(y1, y2);
        int bottom = Math.max(y1, y2);
        if (left == right || top == bottom) {
            return;
        }
        applyTransform();
        graphics.setColor(new Color(argb, true));
        graphics.fillRect(left, top, right - left, bottom - top);
    }

    /** fillGradient(x1, y1, x2, y2, topArgb, bottomArgb): vertical gradient, one row at a time. */
    public void method_25296(int x1, int y1, int x2, int y2, int topArgb, int bottomArgb) {
        int left = Math.min(x1, x2);
        int right = Math.max(x1, x2);
        int top = Math.min(y1, y2);
        int bottom = Math.max(y1, y2);
        int height = bottom - top;
        if (left == right || height == 0) {
            return;
        }
        applyTransform();
        for (int row = 0; row < height; row++) {
            float t = height == 1 ? 0f : (float) row / (height - 1);
            graphics.setColor(new Color(lerpArgb(topArgb, bottomArgb, t), true));
            graphics.fillRect(left, top + row, right - left, 1);
        }
    }

    private static int lerpArgb(int a, int b, float t) {
        int result = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            int ca = (a >>> shift) & 0xFF;
            int cb = (b >>> shift) & 0xFF;
            result |= (Math.round(ca + (cb - ca) * t) & 0xFF) << shift;
        }
        return result;
    }

    // ---- text ----

    /** drawText(TextRenderer, String, x, y, argb, shadow): legacy § codes applied. */
    public void method_51433(class_327 textRenderer, String text, int x, int y, int argb, boolean shadow) {
        // In all three drawText methods the textRenderer is ignored: glyphs come from AWT fonts in
        // 6-px cells, not Minecraft's font.
        if (text == null) {
            return;
        }
        drawGlyphs(class_5481.flattenLegacy(text), x, y, argb, shadow);
    }

    /** drawText(TextRenderer, Text, x, y, argb, shadow): tree styles and § codes applied. */
    public void method_51439(class_327 textRenderer, class_2561 text, int x, int y, int argb, boolean shadow) {
        if (text == null) {
            return;
        }
        drawGlyphs(class_5481.flatten(text), x, y, argb, shadow);
    }

    /** drawText(TextRenderer, OrderedText, x, y, argb, shadow). */
    public void method_51430(class_327 textRenderer, class_5481 text, int x, int y, int argb, boolean shadow) {
        if (text == null) {
            return;
        }
        drawGlyphs(text.glyphs(), x, y, argb, shadow);
    }

    /** ARGB a glyph is drawn in: its style colour if it has one, else the passed colour; alpha from the passed colour. */
    private static int colorFor(class_2583 style, int argb) {
        Integer rgb = style.color();
        return rgb == null ? argb : (argb & 0xFF000000) | rgb;
    }

    private void drawGlyphs(List<class_5481.Glyph> glyphs, int x, int y, int argb, boolean shadow) {
        if (glyphs.isEmpty() || (argb >>> 24) == 0) {
            return; // fully transparent text is not drawn
        }
        applyTransform();
        if (shadow) {
            for (int i = 0; i < glyphs.size(); i++) {
                class_5481.Glyph g = glyphs.get(i);
                int c = colorFor(g.style(), argb);
                int shadowColor = (c & 0xFF000000) | (((c >> 16 & 0xFF) / 4) << 16) | (((c >> 8 & 0xFF) / 4) << 8) | ((c & 0xFF) / 4);
                paintGlyph(g, x + 1 + i * class_327.ADVANCE, y + 1, shadowColor);
            }
        }
        int runStart = 0;
        for (int i = 0; i < glyphs.size(); i++) {
            class_5481.Glyph g = glyphs.get(i);
            paintGlyph(g, x + i * class_327.ADVANCE, y, colorFor(g.style(), argb));
            boolean last = i == glyphs.size() - 1;
            if (last || !sameLook(g.style(), glyphs.get(i + 1).style(), argb)) {
                recordRun(glyphs, runStart, i + 1, x + runStart * class_327.ADVANCE, y, argb);
                runStart = i + 1;
            }
        }
    }

    private static boolean sameLook(class_2583 a, class_2583 b, int argb) {
        return colorFor(a, argb) == colorFor(b, argb) && a.isBold() == b.isBold()
                && a.isItalic() == b.isItalic() && a.isUnderline() == b.isUnderline();
    }

    private void recordRun(List<class_5481.Glyph> glyphs, int from, int to, int x, int y, int argb) {
        StringBuilder sb = new StringBuilder(to - from);
        for (int i = from; i < to; i++) {
            sb.append(glyphs.get(i).ch());
        }
        class_2583 style = glyphs.get(from).style();
        Point2D p = currentTransform().transform(new Point2D.Double(x, y), null);
        texts.add(new TextRun(sb.toString(), (int) Math.round(p.getX()), (int) Math.round(p.getY()),
                colorFor(style, argb), style.isBold(), style.isItalic(), style.isUnderline()));
    }

    private void paintGlyph(class_5481.Glyph g, int cellX, int y, int color) {
        class_2583 style = g.style();
        graphics.setColor(new Color(color, true));
        if (!Character.isWhitespace(g.ch())) {
            graphics.setFont(style.isBold() ? (style.isItalic() ? BOLD_ITALIC : BOLD) : (style.isItalic() ? ITALIC : PLAIN));
            graphics.drawString(String.valueOf(g.ch()), cellX, y + BASELINE);
        }
        if (style.isUnderline()) {
            graphics.fillRect(cellX, y + BASELINE + 1, class_327.ADVANCE, 1);
        }
    }

    // ---- textures ----

    /** drawTexture(pipeline, id, x, y, u, v, w, h, texW, texH): the (u, v, w, h) part of the texture, unscaled. */
    public void method_25290(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v,
                             int width, int height, int textureWidth, int textureHeight) {
        method_25302(pipeline, texture, x, y, u, v, width, height, width, height, textureWidth, textureHeight);
    }

    /** drawTexture(pipeline, id, x, y, u, v, w, h, regionW, regionH, texW, texH): the region scaled into (x, y, w, h). */
    public void method_25302(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v,
                             int width, int height, int regionWidth, int regionHeight,
                             int textureWidth, int textureHeight) {
        // The pipeline is ignored here; every texture is drawn with source-over blending.
        BufferedImage tex = texture(texture);
        if (width <= 0 || height <= 0 || textureWidth <= 0 || textureHeight <= 0) {
            return;
        }
        // u, v and the region are in units of the declared texture size; map them onto the actual image.
        double sx = (double) tex.getWidth() / textureWidth;
        double sy = (double) tex.getHeight() / textureHeight;
        int su1 = (int) Math.round(u * sx);
        int sv1 = (int) Math.round(v * sy);
        int su2 = (int) Math.round((u + regionWidth) * sx);
        int sv2 = (int) Math.round((v + regionHeight) * sy);
        applyTransform();
        graphics.drawImage(tex, x, y, x + width, y + height, su1, sv1, su2, sv2, null);
    }

    /** Loads (once) "assets/namespace/path" from the classpath; a missing texture is an error. */
    private static BufferedImage texture(class_2960 id) {
        String resource = "assets/" + id.method_12836() + "/" + id.method_12832();
        return TEXTURES.computeIfAbsent(resource, r -> {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            InputStream in = loader == null ? null : loader.getResourceAsStream(r);
            if (in == null) {
                in = class_332.class.getClassLoader().getResourceAsStream(r);
            }
            // Minecraft draws its missing-texture pattern for an absent texture; this throws
            // instead.
            if (in == null) {
                throw new IllegalStateException("missing texture " + id + " (no " + r + " on the classpath)");
            }
            try (InputStream stream = in) {
                BufferedImage img = ImageIO.read(stream);
                if (img == null) {
                    throw new IllegalStateException("texture " + id + " (" + r + ") is not a readable image");
                }
                return img;
            } catch (IOException e) {
                throw new IllegalStateException("cannot read texture " + id + " (" + r + ")", e);
            }
        });
    }
}
