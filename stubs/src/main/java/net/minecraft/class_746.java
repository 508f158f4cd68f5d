// Stand-in for Minecraft's LocalPlayer: the client's own player.
package net.minecraft;

public class class_746 extends class_1657 {
    public class_746(class_1937 level) {
        super(level);
    }
}
