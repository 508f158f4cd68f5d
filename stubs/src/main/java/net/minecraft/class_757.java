// Stand-in for Minecraft's GameRenderer: no built-in shaders here.
package net.minecraft;

public final class class_757 {
    private class_757() {
    }

    public static class_280 method_34542() {
        return null;
    }
}
