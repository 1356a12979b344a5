// Stand-in for Minecraft's MutableText (intermediary class_5250): literal content, a style and sibling texts.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class class_5250 implements class_2561 {
    private final String content;
    private class_2583 style = class_2583.field_24360;
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String content) {
        this.content = Objects.requireNonNull(content, "content");
    }

    /** append(Text): adds a sibling, returns this. */
    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(Objects.requireNonNull(sibling, "sibling"));
        return this;
    }

    /** setStyle(Style): returns this. */
    public class_5250 method_10862(class_2583 newStyle) {
        this.style = Objects.requireNonNull(newStyle, "style");
        return this;
    }

    String content() {
        return content;
    }

    class_2583 style() {
        return style;
    }

    List<class_2561> siblings() {
        return Collections.unmodifiableList(siblings);
    }

    /** The raw string: own content then the siblings' strings; § codes are kept. */
    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(content);
        for (class_2561 sibling : siblings) {
            sb.append(sibling.getString());
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "MutableText[" + getString() + "]";
    }
}
