// Stand-in for Minecraft's TextureManager: textures by location, plus registered dynamic ones.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();
    private final Map<String, Integer> counts = new HashMap<>();

    /**
     * An unknown location gets an empty texture with no image here; the game would load that
     * texture from resources.
     */
    public synchronized class_1044 method_4619(class_2960 location) {
        return textures.computeIfAbsent(location, l -> new class_1044() { });
    }

    public synchronized class_2960 method_4617(String prefix, class_1043 texture) {
        class_2960 location = new class_2960("minecraft", "dynamic/" + prefix + "_" + counts.merge(prefix, 1, Integer::sum));
        class_1044 old = textures.put(location, texture);
        if (old != null && old != texture) {
            old.close();
        }
        return location;
    }

    // Frees the id; closing the texture is left to its owner.
    public synchronized void method_4615(class_2960 location) {
        class_1044 texture = textures.remove(location);
        if (texture != null) {
            texture.id = -1;
        }
    }

    public synchronized @Nullable class_2960 locationOf(int id) {
        for (Map.Entry<class_2960, class_1044> e : textures.entrySet()) {
            if (id != -1 && e.getValue().id == id) {
                return e.getKey();
            }
        }
        return null;
    }
}
