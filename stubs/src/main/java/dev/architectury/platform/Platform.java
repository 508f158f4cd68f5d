// Stand-in for Architectury's Platform: folders of the running game and the development flag.
package dev.architectury.platform;

import java.nio.file.Path;

import net.minecraft.class_310;

public final class Platform {
    private Platform() {
    }

    public static Path getConfigFolder() {
        return class_310.method_1551().field_1697.toPath().resolve("config");
    }

    public static boolean isDevelopmentEnvironment() {
        return Boolean.getBoolean("fabric.development");
    }
}
