// Stand-in for Minecraft's ItemTags: item tags.
package net.minecraft;

public final class class_3489 {
    public static final class_6862<class_1792> field_42611 = new class_6862<>(new class_2960("minecraft", "swords"));
    public static final class_6862<class_1792> field_42612 = new class_6862<>(new class_2960("minecraft", "axes"));

    private class_3489() {
    }
}
