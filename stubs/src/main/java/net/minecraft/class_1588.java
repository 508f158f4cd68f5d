// Stand-in for Minecraft's Monster: a hostile mob.
package net.minecraft;

public class class_1588 extends class_1309 {
    public class_1588(class_1937 level) {
        super(level);
    }
}
