// Stand-in for Minecraft's TridentItem: the trident item.
package net.minecraft;

public class class_1835 extends class_1792 {
}
