// Stand-in for Minecraft's CommandBuildContext: registry access for command arguments, unused by the mod's commands.
package net.minecraft;

public interface class_7157 {
}
