// Stand-in for Minecraft's VertexFormat: a vertex layout and primitive modes.
package net.minecraft;

public class class_293 {
    public enum class_5596 {
        field_27382
    }
}
