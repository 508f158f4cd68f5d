// Stand-in for Minecraft's AreaEffectCloud: a lingering potion cloud.
package net.minecraft;

public class class_1295 extends class_1297 {
    public class_1295(class_1937 level) {
        super(level);
    }
}
