// Stand-in for Minecraft's TagKey: names a tag, equal by its location.
package net.minecraft;

public record class_6862<T>(class_2960 location) {
}
