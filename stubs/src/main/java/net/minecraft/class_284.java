// Stand-in for Minecraft's Uniform: a shader uniform keeping its values.
package net.minecraft;

import org.joml.Matrix4f;

public class class_284 {
    private volatile float[] values;

    class_284(float[] values) {
        this.values = values;
    }

    /**
     * Replaces all values, so the count may change, unlike the game.
     */
    public void method_1251(float value) {
        values = new float[] {value};
    }

    public void method_1255(float first, float second) {
        values = new float[] {first, second};
    }

    public void method_1250(Matrix4f matrix) {
        values = matrix.get(new float[16]);
    }

    public float[] values() {
        return values.clone();
    }
}
