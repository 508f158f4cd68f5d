/*
 * Declares one key mapping, "key.stylishbattleranks.open_track_selector", bound by default to
 * GLFW_KEY_M under the mod's key category; register hands it to Architectury's KeyMappingRegistry.
 */
package net.drametix.stylishbattleranks.client;

import dev.architectury.registry.client.keymappings.KeyMappingRegistry;

import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

public final class SBRKeyMappings {
    /**
     * Built when the class loads, so register only passes this existing object and callers can
     * read its state through this field.
     */
    public static final class_304 OPEN_TRACK_SELECTOR = new class_304(
            "key.stylishbattleranks.open_track_selector",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_M,
            "key.categories.stylishbattleranks"
    );

    private SBRKeyMappings() {
    }

    public static void register() {
        KeyMappingRegistry.register(OPEN_TRACK_SELECTOR);
    }
}
