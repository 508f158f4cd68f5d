// Stand-in for Minecraft's ThrownPotion: a thrown splash potion.
package net.minecraft;

public class class_1686 extends class_1297 {
    public class_1686(class_1937 level) {
        super(level);
    }
}
