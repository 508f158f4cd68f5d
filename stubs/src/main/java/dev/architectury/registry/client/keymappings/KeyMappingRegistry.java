// Stand-in for Architectury's KeyMappingRegistry: the key mappings added to the game's controls.
package dev.architectury.registry.client.keymappings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_304;

public final class KeyMappingRegistry {
    public static final List<class_304> MAPPINGS = new CopyOnWriteArrayList<>();

    private KeyMappingRegistry() {
    }

    public static void register(class_304 mapping) {
        MAPPINGS.add(mapping);
    }
}
