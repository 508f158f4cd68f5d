// Stand-in for Minecraft's Level: a world, client or server side.
package net.minecraft;

public class class_1937 {
    public final boolean field_9236;

    public class_1937(boolean isClientSide) {
        this.field_9236 = isClientSide;
    }
}
