// Stand-in for Minecraft's Minecraft: the client singleton.
package net.minecraft;

import java.io.File;
import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

public class class_310 {
    static volatile class_310 instance;
    public class_746 field_1724;
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    public final class_315 field_1690 = new class_315();
    public final File field_1697;
    private final class_3300 resources;
    private final class_1060 textures = new class_1060();
    private final class_1142 music = new class_1142();
    private final class_1041 window = new class_1041();

    private class_310(Path gameDirectory) {
        field_1697 = gameDirectory.toFile();
        resources = new PackResourceManager(gameDirectory);
    }

    // The started client; starts one in game directory "run" when none is started yet.
    public static class_310 method_1551() {
        class_310 client = instance;
        if (client != null) {
            return client;
        }
        synchronized (class_310.class) {
            return instance != null ? instance : start(Path.of("run"));
        }
    }

    // Replaces the singleton with a new client for this game directory and reloads the language.
    public static synchronized class_310 start(Path gameDirectory) {
        instance = new class_310(gameDirectory);
        class_2561.reloadLanguage();
        return instance;
    }

    public class_3300 method_1478() {
        return resources;
    }

    /**
     * A null screen stays null here, while the game opens its title screen in its place when no
     * world is loaded.
     */
    public void method_1507(@Nullable class_437 screen) {
        if (field_1755 != null) {
            field_1755.method_25432();
        }
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
    }

    public class_1060 method_1531() {
        return textures;
    }

    public class_1142 method_1538() {
        return music;
    }

    public class_1041 method_22683() {
        return window;
    }
}
