// Stand-in for Minecraft's VertexConsumer: receives vertices.
package net.minecraft;

public interface class_4588 {
    void method_1344();
}
