// Stand-in for Minecraft's BufferUploader: logs buffers drawn with the applied shader.
package net.minecraft;

import java.util.StringJoiner;
import java.util.function.IntSupplier;

public final class class_286 {
    private class_286() {
    }

    public static void method_43437(class_287.class_7433 buffer) {
        // Uses the last applied shader here; the game draws with the shader set on RenderSystem.
        class_280 shader = class_280.current;
        if (shader == null || buffer.vertexCount() == 0) {
            return;
        }
        IntSupplier sampler = shader.samplers.get("DiffuseSampler");
        String texture = "none";
        if (sampler != null) {
            int id = sampler.getAsInt();
            class_2960 location = class_310.instance == null ? null : class_310.instance.method_1531().locationOf(id);
            texture = location != null ? location.toString() : Integer.toString(id);
        }
        class_332.DRAWN.add("shader " + shader.name + " texture " + texture
                + " Offset " + values(shader.method_1271("Offset")) + " OutSize " + values(shader.method_1271("OutSize")));
    }

    private static String values(class_284 uniform) {
        if (uniform == null) {
            return "none";
        }
        StringJoiner out = new StringJoiner(",");
        for (float value : uniform.values()) {
            out.add(Float.toString(value));
        }
        return out.toString();
    }
}
