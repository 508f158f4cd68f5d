// Stand-in for Minecraft's ThrownTrident: a thrown trident.
package net.minecraft;

public class class_1685 extends class_1665 {
    public class_1685(class_1937 level) {
        super(level);
    }
}
