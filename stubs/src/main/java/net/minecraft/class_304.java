// Stand-in for Minecraft's KeyMapping: a key binding counting presses.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class class_304 {
    private static final List<class_304> ALL = new CopyOnWriteArrayList<>();
    private final int keyCode;
    private final AtomicInteger clicks = new AtomicInteger();

    public class_304(String name, class_3675.class_307 type, int keyCode, String category) {
        this.keyCode = keyCode;
        ALL.add(this);
    }

    public boolean method_1436() {
        return clicks.getAndUpdate(c -> Math.max(0, c - 1)) > 0;
    }

    /**
     * Counts a press for every mapping on this key here, while the game's key map holds one
     * mapping per key.
     */
    public static void click(int keyCode) {
        for (class_304 mapping : ALL) {
            if (mapping.keyCode == keyCode) {
                mapping.clicks.incrementAndGet();
            }
        }
    }
}
