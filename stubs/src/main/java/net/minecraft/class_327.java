// Stand-in for Minecraft's Font: a fixed 6-pixel-per-character font.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    public final int field_2000 = 9;

    public int method_27525(class_2561 text) {
        return method_1727(text.getString());
    }

    public int method_1727(String text) {
        return text == null ? 0 : text.length() * 6;
    }

    // Breaks at spaces where it can and inside words longer than a line; newlines always break.
    public List<class_5481> method_1728(class_2561 text, int maxWidth) {
        int max = Math.max(1, maxWidth / 6);
        List<class_5481> lines = new ArrayList<>();
        String all = text.getString();
        for (String paragraph : all.isEmpty() ? new String[0] : all.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                if (line.length() > 0 && line.length() + 1 + word.length() <= max) {
                    line.append(' ').append(word);
                    continue;
                }
                if (line.length() > 0) {
                    lines.add(new class_5481(line.toString()));
                    line.setLength(0);
                }
                for (; word.length() > max; word = word.substring(max)) {
                    lines.add(new class_5481(word.substring(0, max)));
                }
                line.append(word);
            }
            lines.add(new class_5481(line.toString()));
        }
        return lines;
    }
}
