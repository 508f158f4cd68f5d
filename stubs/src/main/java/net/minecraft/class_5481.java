// Stand-in for Minecraft's FormattedCharSequence: one line of split text.
package net.minecraft;

public record class_5481(String text) {
}
