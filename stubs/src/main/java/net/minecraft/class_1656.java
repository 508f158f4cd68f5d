// Stand-in for Minecraft's Abilities: a player's ability flags.
package net.minecraft;

public class class_1656 {
    public boolean field_7480;
}
