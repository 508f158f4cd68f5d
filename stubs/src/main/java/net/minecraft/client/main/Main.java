// Stand-in for Minecraft's client launcher: does the game's part at start (sound device, resources, Fabric entry points,
// client commands, a world with the local player), then plays one player action a line from standard input.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;

import dev.architectury.event.events.client.ClientCommandRegistrationEvent;
import dev.architectury.event.events.client.ClientCommandRegistrationEvent.ClientCommandSourceStack;
import dev.architectury.event.events.client.ClientGuiEvent;
import dev.architectury.event.events.client.ClientPlayerEvent;
import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.event.events.common.EntityEvent;
import dev.architectury.event.events.common.PlayerEvent;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1295;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1588;
import net.minecraft.class_1665;
import net.minecraft.class_1685;
import net.minecraft.class_1686;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1835;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3489;
import net.minecraft.class_3966;
import net.minecraft.class_437;
import net.minecraft.class_5321;
import net.minecraft.class_7157;
import net.minecraft.class_746;
import net.minecraft.class_8110;
import net.minecraft.class_8111;

import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;

public final class Main {
    /** The game's pace; tests may set it to 0 to run ticks at once. */
    public static long tickMillis = 50L;

    private static final Map<String, class_1792> ITEMS = new HashMap<>();
    private static final List<String> OUTPUT = Collections.synchronizedList(new ArrayList<>());
    private static class_310 client;
    private static class_1937 level;
    private static CommandDispatcher<ClientCommandSourceStack> dispatcher;
    private static final ClientCommandSourceStack SOURCE = new ClientCommandSourceStack() {
        @Override
        public void arch_sendSuccess(Supplier<class_2561> message, boolean broadcastToAdmins) {
            OUTPUT.add("feedback: " + message.get().getString());
        }

        @Override
        public void arch_sendFailure(class_2561 message) {
            OUTPUT.add("failed: " + message.getString());
        }
    };
    private static int mouseX = -1;
    private static int mouseY = -1;

    private Main() {
    }

    /**
     * args are never read; the real launcher parses them as command-line options and runs its own
     * render loop instead of reading standard input.
     */
    public static void main(String[] args) throws IOException {
        start(Path.of("run"));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.trim().equals("quit"); line = input.readLine()) {
            if (!line.isBlank()) {
                System.out.println("> " + line.strip());
                run(line.stripLeading()).forEach(System.out::println);
            }
        }
        System.exit(0);
    }

    /** Starts the game once per process, as the real launcher does. */
    public static synchronized class_310 start(Path gameDirectory) {
        if (client != null) {
            return client;
        }
        client = class_310.start(gameDirectory);
        openSoundDevice();
        try {
            for (String kind : List.of("main", "client")) {
                for (String entryPoint : entryPoints(kind)) {
                    Object initializer = Class.forName(entryPoint).getDeclaredConstructor().newInstance();
                    if (initializer instanceof ModInitializer modInitializer) {
                        modInitializer.onInitialize();
                    } else {
                        ((ClientModInitializer) initializer).onInitializeClient();
                    }
                }
            }
        } catch (ReflectiveOperationException | IOException exception) {
            throw new IllegalStateException("Failed to start the mods", exception);
        }
        dispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationEvent.EVENT.invoker().register(dispatcher, new class_7157() {
        });
        join();
        return client;
    }

    /** Plays one action line and returns what the game shows for it. */
    public static synchronized List<String> run(String line) {
        OUTPUT.clear();
        class_437 screenBefore = client.field_1755;
        try {
            act(line.split("\\s+"), line);
        } catch (CommandSyntaxException exception) {
            OUTPUT.add("failed: " + exception.getMessage());
        } catch (RuntimeException | InterruptedException exception) {
            OUTPUT.add("error: " + exception);
        }
        if (client.field_1755 != screenBefore) {
            OUTPUT.add("screen: " + (client.field_1755 == null ? "none" : client.field_1755.getClass().getSimpleName()));
        }
        return new ArrayList<>(OUTPUT);
    }

    private static void act(String[] words, String line) throws CommandSyntaxException, InterruptedException {
        class_746 player = client.field_1724;
        switch (words[0]) {
            case "hold" -> player.mainHand = stack(words[1]);
            case "attack" -> {
                class_1309 mob = mob(words[1]);
                boolean critical = words.length > 2 && words[2].equals("crit");
                player.field_6017 = critical ? 1.5F : 0.0F;
                player.onGround = !critical;
                OUTPUT.add("attack: " + PlayerEvent.ATTACK_ENTITY.invoker().attack(player, level, mob, class_1268.field_5808, new class_3966(mob)));
                OUTPUT.add("hurt: " + EntityEvent.LIVING_HURT.invoker().hurt(mob, new class_1282(class_8111.field_42320, player, player), critical ? 6.0F : 4.0F));
                player.field_6017 = 0.0F;
                player.onGround = true;
            }
            case "shoot" -> {
                class_1309 mob = mob(words[2]);
                class_1297 projectile = switch (words[1]) {
                    case "arrow" -> new class_1665(level);
                    case "trident" -> new class_1685(level);
                    case "potion" -> new class_1686(level);
                    case "cloud" -> new class_1295(level);
                    default -> throw new IllegalArgumentException("unknown projectile " + words[1]);
                };
                String type = words[1].equals("arrow") || words[1].equals("trident") ? words[1] : "indirect_magic";
                OUTPUT.add("hurt: " + EntityEvent.LIVING_HURT.invoker().hurt(mob, new class_1282(damageType(type), projectile, player), 3.0F));
            }
            case "hurt" -> {
                class_1309 attacker = words.length > 2 ? mob(words[2]) : null;
                class_1282 source = attacker == null
                        ? new class_1282(damageType("generic"), null, null)
                        : new class_1282(damageType("mob_attack"), attacker, attacker);
                OUTPUT.add("hurt: " + EntityEvent.LIVING_HURT.invoker().hurt(player, source, Float.parseFloat(words[1])));
            }
            case "shield" -> player.blocking = words[1].equals("on");
            case "creative" -> player.creative = words[1].equals("on");
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "render" -> render();
            case "key" -> key(words[1]);
            case "suggest" -> {
                List<String> names = new ArrayList<>();
                for (Suggestion suggestion : dispatcher.getCompletionSuggestions(dispatcher.parse(line.substring(line.indexOf('/') + 1), SOURCE)).join().getList()) {
                    names.add(suggestion.getText());
                }
                OUTPUT.add("suggestions: " + String.join(", ", names));
            }
            case "click" -> {
                mouseX = Integer.parseInt(words[1]);
                mouseY = Integer.parseInt(words[2]);
                screen().method_25402(mouseX, mouseY, 0);
            }
            case "type" -> line.substring(5).chars().forEach(character -> screen().method_25400((char) character, 0));
            case "esc" -> screen().method_25404(256, 0, 0);
            case "resize" -> {
                client.method_22683().setGuiScaledSize(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
                if (client.field_1755 != null) {
                    client.field_1755.method_25410(client, Integer.parseInt(words[1]), Integer.parseInt(words[2]));
                }
            }
            case "f3" -> {
                client.field_1690.field_1866 = !client.field_1690.field_1866;
                OUTPUT.add("F3 " + (client.field_1690.field_1866 ? "on" : "off"));
                if (client.field_1690.field_1866) {
                    List<String> lines = new ArrayList<>();
                    ClientGuiEvent.DEBUG_TEXT_RIGHT.invoker().gatherText(lines);
                    OUTPUT.addAll(lines);
                }
            }
            case "wait" -> Thread.sleep(Long.parseLong(words[1]));
            case "leave" -> {
                ClientPlayerEvent.CLIENT_PLAYER_QUIT.invoker().quit(player);
                client.field_1724 = null;
            }
            case "join" -> join();
            default -> {
                if (!line.startsWith("/")) {
                    throw new IllegalArgumentException("unknown action " + words[0]);
                }
                dispatcher.execute(line.substring(1), SOURCE);
            }
        }
    }

    private static void join() {
        level = new class_1937(true);
        client.field_1724 = new class_746(level);
        ClientPlayerEvent.CLIENT_PLAYER_JOIN.invoker().join(client.field_1724);
    }

    private static void tick(int count) throws InterruptedException {
        for (int tick = 0; tick < count; tick++) {
            if (client.field_1724 != null) {
                client.field_1724.field_6012++;
            }
            if (client.field_1755 != null) {
                client.field_1755.method_25393();
            }
            ClientTickEvent.CLIENT_POST.invoker().tick(client);
            // Ticks happen only when an action asks for them, each followed by a fixed sleep; the
            // real game runs its own loop at twenty ticks a second.
            Thread.sleep(tickMillis);
        }
    }

    /**
     * Renders only when asked, and only the HUD event and the open screen, with no world pass; the
     * real game draws every frame.
     */
    private static void render() {
        class_332.DRAWN.clear();
        class_332 guiGraphics = new class_332();
        if (client.field_1724 != null) {
            ClientGuiEvent.RENDER_HUD.invoker().renderHud(guiGraphics, 0.0F);
        }
        if (client.field_1755 != null) {
            client.field_1755.method_25394(guiGraphics, mouseX, mouseY, 0.0F);
        }
        OUTPUT.addAll(class_332.DRAWN);
    }

    /** A key goes to the open screen, else to the key mappings, which the next tick reads. */
    private static void key(String name) throws InterruptedException {
        // Any name sends both a key press and a typed character to the screen, whereas real GLFW
        // input sends a character event only for keys that produce text.
        int keyCode = name.equalsIgnoreCase("esc") ? 256 : Character.toUpperCase(name.charAt(0));
        if (client.field_1755 != null) {
            client.field_1755.method_25404(keyCode, 0, 0);
            client.field_1755.method_25400(name.charAt(0), 0);
            return;
        }
        class_304.click(keyCode);
        tick(1);
    }

    private static class_437 screen() {
        if (client.field_1755 == null) {
            throw new IllegalStateException("no screen is open");
        }
        return client.field_1755;
    }

    private static class_1309 mob(String name) {
        return switch (name) {
            case "zombie", "skeleton", "creeper", "spider" -> new class_1588(level);
            case "cow", "pig" -> new class_1309(level);
            default -> throw new IllegalArgumentException("unknown mob " + name);
        };
    }

    private static class_1799 stack(String name) {
        return switch (name) {
            case "empty" -> class_1799.field_8037;
            case "sword" -> new class_1799(item("iron_sword"), class_3489.field_42611);
            case "axe" -> new class_1799(item("iron_axe"), class_3489.field_42612);
            default -> new class_1799(item(name));
        };
    }

    private static class_1792 item(String name) {
        return ITEMS.computeIfAbsent(name, key -> key.equals("trident") ? new class_1835() : new class_1792());
    }

    private static class_5321<class_8110> damageType(String name) {
        return new class_5321<>(new class_2960("minecraft", name));
    }

    private static List<String> entryPoints(String kind) throws IOException {
        List<String> entryPoints = new ArrayList<>();
        for (URL url : Collections.list(Thread.currentThread().getContextClassLoader().getResources("fabric.mod.json"))) {
            try (InputStream stream = url.openStream()) {
                JsonObject entrypoints = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("entrypoints");
                if (entrypoints != null && entrypoints.has(kind)) {
                    for (JsonElement entryPoint : entrypoints.getAsJsonArray(kind)) {
                        entryPoints.add(entryPoint.getAsString());
                    }
                }
            }
        }
        return entryPoints;
    }

    /** Opens the default OpenAL device and a context, as the game's sound engine does. */
    private static void openSoundDevice() {
        long device = ALC10.alcOpenDevice((ByteBuffer) null);
        if (device == 0L) {
            throw new IllegalStateException("Failed to open an OpenAL device (with no sound card set ALSOFT_DRIVERS=null)");
        }
        long context = ALC10.alcCreateContext(device, (IntBuffer) null);
        ALC10.alcMakeContextCurrent(context);
        AL.createCapabilities(ALC.createCapabilities(device));
    }
}
