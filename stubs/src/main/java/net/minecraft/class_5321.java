// Stand-in for Minecraft's ResourceKey: a typed registry key.
package net.minecraft;

/**
 * Keys match by location alone, whereas the game's keys also carry their registry.
 */
public record class_5321<T>(class_2960 location) {
}
