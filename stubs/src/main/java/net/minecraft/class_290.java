// Stand-in for Minecraft's DefaultVertexFormat: built-in vertex layouts.
package net.minecraft;

public final class class_290 {
    public static final class_293 field_1592 = new class_293();

    private class_290() {
    }
}
