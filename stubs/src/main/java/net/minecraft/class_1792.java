// Stand-in for Minecraft's Item: a kind of item.
package net.minecraft;

public class class_1792 {
}
