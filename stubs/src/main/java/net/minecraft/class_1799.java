// Stand-in for Minecraft's ItemStack: an item with its tags.
package net.minecraft;

import java.util.List;

public final class class_1799 {
    private static final class_1792 AIR = new class_1792();
    public static final class_1799 field_8037 = new class_1799(AIR);
    private final class_1792 item;
    private final List<class_6862<class_1792>> tags;

    @SafeVarargs
    public class_1799(class_1792 item, class_6862<class_1792>... tags) {
        this.item = item == null ? AIR : item;
        this.tags = List.of(tags);
    }

    public boolean method_7960() {
        return item == AIR;
    }

    public class_1792 method_7909() {
        return item;
    }

    /**
     * Tags belong to this stack here, not to its item as in the game.
     */
    public boolean method_31573(class_6862<class_1792> tag) {
        return !method_7960() && tags.contains(tag);
    }
}
