// Stand-in for Minecraft's GuiGraphics: logs every draw call instead of drawing.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class class_332 {
    public static final List<String> DRAWN = Collections.synchronizedList(new ArrayList<>());
    private final class_4587 pose = new class_4587();

    public class_4587 method_51448() {
        return pose;
    }

    private int x(float x) {
        return Math.round(pose.mapX(x));
    }

    private int y(float y) {
        return Math.round(pose.mapY(y));
    }

    private void box(String kind, int x1, int y1, int x2, int y2, String colors) {
        DRAWN.add(kind + " " + Math.min(x(x1), x(x2)) + "," + Math.min(y(y1), y(y2)) + " to " + Math.max(x(x1), x(x2)) + ","
                + Math.max(y(y1), y(y2)) + " color " + colors);
    }

    private static String color(int color) {
        return String.format("#%08X", color);
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        box("fill", x1, y1, x2, y2, color(color));
    }

    public void method_25296(int x1, int y1, int x2, int y2, int top, int bottom) {
        box("gradient", x1, y1, x2, y2, color(top) + ".." + color(bottom));
    }

    public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(font, text.getString(), x, y, color, shadow);
    }

    public int method_51430(class_327 font, class_5481 text, int x, int y, int color, boolean shadow) {
        return method_51433(font, text.text(), x, y, color, shadow);
    }

    // Returns the x just after the text, as the game does.
    public int method_51433(class_327 font, @Nullable String text, int x, int y, int color, boolean shadow) {
        if (text == null) {
            return 0;
        }
        DRAWN.add("text \"" + text + "\" at " + x(x) + "," + y(y) + " color " + color(color));
        return x + font.method_1727(text) + (shadow ? 1 : 0);
    }

    /**
     * Records only the texture, the place and the mapped size here; u, v and the texture size are
     * ignored, though the game samples the image with them.
     */
    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
        DRAWN.add("image " + texture + " at " + x(x) + "," + y(y) + " size " + Math.round(pose.mapWidth(width)) + "x"
                + Math.round(pose.mapHeight(height)));
    }
}
