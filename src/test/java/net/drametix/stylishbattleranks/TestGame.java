/*
 * Starts the game once, in the static initializer, so the first test class that touches TestGame
 * pays the startup cost and later tests share the same game. Before starting, it wipes
 * target/test-game and copies three sample tracks. It also writes metadata into both the config
 * folder and a resource pack, then sets tickMillis to 0 and starts the game. Tests drive the game
 * with text lines through run and check the printed output it returns.
 */
package net.drametix.stylishbattleranks;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.main.Main;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * Starts the game once per test run through the launcher, with tracks in the config folder and in
 * a resource pack, and plays action lines on it.
 */
public final class TestGame {
    public static final Path GAME_DIR = Path.of("target", "test-game");
    public static final Path CONFIG = GAME_DIR.resolve("config");
    public static final Path PACK = GAME_DIR.resolve("resourcepacks/pack/assets/demo/stylishbattleranks");

    static {
        try {
            if (Files.exists(GAME_DIR)) {
                try (Stream<Path> paths = Files.walk(GAME_DIR)) {
                    // Sorted in reverse so each file is deleted before the folder that holds it,
                    // since a folder must be empty to be deleted.
                    for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) {
                        Files.delete(path);
                    }
                }
            }
            Path music = CONFIG.resolve("stylishbattleranks/music");
            copy("alpha.ogg", music.resolve("alpha.ogg"));
            // Nested under boss, so its selector becomes boss/beta.
            copy("beta.flac", music.resolve("boss/beta.flac"));
            copy("gamma.mp3", PACK.resolve("music/gamma.mp3"));
            write(CONFIG.resolve("stylishbattleranks/metadata/alpha.json"),
                    "{\"ranks\": {\"D\": 0.0, \"C\": 1.0, \"B\": 2.0, \"A\": 3.0}, \"controlpoints\": [0.5, 1.5, 2.5, 3.5]}");
            // A second alpha.json with different ranks lets tests see that the config folder copy
            // wins.
            write(PACK.resolve("metadata/alpha.json"), "{\"ranks\": {\"D\": 2.0}}");
            write(PACK.resolve("metadata/gamma.json"), "{\"ranks\": {\"C\": 0.1, \"SSS\": 0.3}, \"controlpoints\": [0.2]}");
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        Main.tickMillis = 0L;
        Main.start(GAME_DIR);
    }

    private TestGame() {
    }

    /** Plays the lines in order and returns all that the game printed for them. */
    public static List<String> run(String... lines) {
        List<String> output = new ArrayList<>();
        for (String line : lines) {
            // Output is appended line by line, so the first line's output comes first.
            output.addAll(Main.run(line));
        }
        return output;
    }

    /** Leaves the world and joins again, so each test starts without a battle. */
    public static void rejoin() {
        run("leave", "join");
    }

    public static boolean shows(List<String> output, String part) {
        return output.stream().anyMatch(line -> line.contains(part));
    }

    /** Clicks the middle of the text drawn with exactly that label. */
    public static void click(String label) {
        // Renders a frame and takes the first matching text entry; Pattern.quote makes regex
        // characters in the label match literally.
        Matcher matcher = Pattern.compile("text \"" + Pattern.quote(label) + "\" at (-?\\d+),(-?\\d+)").matcher(String.join("\n", run("render")));
        assertTrue(matcher.find(), "no text " + label);
        // Clicks 2 pixels right of and below the text's position, so text at 100,40 gets a click
        // at 102 42.
        run("click " + (Integer.parseInt(matcher.group(1)) + 2) + " " + (Integer.parseInt(matcher.group(2)) + 2));
    }

    public static void await(String what, BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        // The condition is checked before any wait, so one that is already true returns at once,
        // and the deadline is checked only after a failed check.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Each round advances the game by wait 20 before the condition is checked again.
            run("wait 20");
        }
    }

    private static void copy(String track, Path target) throws IOException {
        Files.createDirectories(target.getParent());
        // Tracks are read from /tracks/ on the test classpath.
        try (InputStream stream = TestGame.class.getResourceAsStream("/tracks/" + track)) {
            Files.copy(stream, target);
        }
    }

    private static void write(Path target, String text) throws IOException {
        Files.createDirectories(target.getParent());
        Files.writeString(target, text);
    }
}
