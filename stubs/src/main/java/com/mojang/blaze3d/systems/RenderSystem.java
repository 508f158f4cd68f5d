// Stand-in for blaze3d's RenderSystem: render state calls that the stand-in renderer does not need, so it keeps nothing.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.class_280;

public final class RenderSystem {
    private RenderSystem() {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }

    public static void setShader(Supplier<class_280> shader) {
    }
}
