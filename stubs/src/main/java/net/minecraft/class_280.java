// Stand-in for Minecraft's ShaderInstance: a core shader json with its uniforms and samplers.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.function.IntSupplier;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.jetbrains.annotations.Nullable;

public class class_280 implements AutoCloseable {
    static volatile class_280 current;
    final String name;
    private final Map<String, class_284> uniforms = new HashMap<>();
    final Map<String, IntSupplier> samplers = new HashMap<>();

    // Reads <ns>/shaders/core/<path>.json and opens the vertex and fragment programs it names.
    public class_280(class_5912 provider, String name) throws IOException {
        class_2960 id = parse(name);
        this.name = id.toString();
        try (InputStreamReader in = new InputStreamReader(provider.open(core(id, ".json")), "UTF-8")) {
            JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
            for (String stage : new String[] {"vertex", "fragment"}) {
                if (!json.has(stage)) {
                    throw new IOException("Shader " + this.name + " names no " + stage + " program");
                }
                try (InputStream program = provider.open(core(parse(json.get(stage).getAsString()), stage.equals("vertex") ? ".vsh" : ".fsh"))) {
                    // The programs are only read through here, while the game compiles them, so
                    // GLSL errors show up there and not here.
                    program.readAllBytes();
                }
            }
            for (JsonElement element : json.has("uniforms") ? json.getAsJsonArray("uniforms") : new JsonArray()) {
                JsonObject uniform = element.getAsJsonObject();
                JsonArray given = uniform.has("values") ? uniform.getAsJsonArray("values") : new JsonArray();
                float[] values = new float[given.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = given.get(i).getAsFloat();
                }
                uniforms.put(uniform.get("name").getAsString(), new class_284(values));
            }
        } catch (RuntimeException e) {
            throw new IOException("Invalid shader json for " + this.name, e);
        }
    }

    private static class_2960 parse(String name) {
        int colon = name.indexOf(':');
        return colon < 0 ? new class_2960("minecraft", name) : new class_2960(name.substring(0, colon), name.substring(colon + 1));
    }

    private static class_2960 core(class_2960 id, String extension) {
        return new class_2960(id.method_12836(), "shaders/core/" + id.method_12832() + extension);
    }

    public @Nullable class_284 method_1271(String name) {
        return uniforms.get(name);
    }

    public void method_1269(String name, IntSupplier texture) {
        samplers.put(name, texture);
    }

    /**
     * Only marks this shader as current for the draw log here; the game binds its program.
     */
    public void method_1277() {
        current = this;
    }

    public void method_1273() {
        if (current == this) {
            current = null;
        }
    }

    @Override
    public void close() {
        method_1273();
    }
}
