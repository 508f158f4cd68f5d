// Stand-in for Minecraft's AbstractArrow: an arrow-like projectile.
package net.minecraft;

public class class_1665 extends class_1297 {
    public class_1665(class_1937 level) {
        super(level);
    }
}
