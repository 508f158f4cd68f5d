// Stand-in for Minecraft's Options: the client settings the mod reads.
package net.minecraft;

public class class_315 {
    public boolean field_1866;
}
