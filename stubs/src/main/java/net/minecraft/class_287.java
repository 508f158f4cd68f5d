// Stand-in for Minecraft's BufferBuilder: counts the vertices of one draw.
package net.minecraft;

import org.joml.Matrix4f;

public class class_287 implements class_4588 {
    private boolean building;
    private int vertices;

    private void check(boolean wanted) {
        if (building != wanted) {
            throw new IllegalStateException(building ? "Already building!" : "Not building!");
        }
    }

    public void method_1328(class_293.class_5596 mode, class_293 format) {
        check(false);
        building = true;
        vertices = 0;
    }

    /**
     * Discards the position and pose here, while the game writes them into the vertex buffer.
     */
    public class_4588 method_22918(Matrix4f pose, float x, float y, float z) {
        check(true);
        return this;
    }

    @Override
    public void method_1344() {
        vertices++;
    }

    public class_7433 method_1326() {
        check(true);
        building = false;
        return new class_7433(vertices);
    }

    public record class_7433(int vertexCount) {
    }
}
