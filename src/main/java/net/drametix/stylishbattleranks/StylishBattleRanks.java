/*
 * Mod entry points. init creates the music and metadata directories, loads the config and sets up
 * networking. initClient loads the config, registers the key mapping and both event classes, and
 * hooks client command registration. Both paths call ConfigInit.init, which returns early once the
 * config exists, so only the first call builds it.
 */
package net.drametix.stylishbattleranks;

import com.mojang.logging.LogUtils;

import dev.architectury.event.events.client.ClientCommandRegistrationEvent;

import java.io.IOException;
import java.nio.file.Files;

import net.minecraft.class_2960;
import net.drametix.stylishbattleranks.client.SBRKeyMappings;
import net.drametix.stylishbattleranks.commands.SBRCommands;
import net.drametix.stylishbattleranks.config.ConfigInit;
import net.drametix.stylishbattleranks.events.BattleEvents;
import net.drametix.stylishbattleranks.events.ClientBattleEvents;
import net.drametix.stylishbattleranks.network.ModNetwork;
import net.drametix.stylishbattleranks.utils.BattleUtils;

import org.slf4j.Logger;

public final class StylishBattleRanks {
    public static final String MOD_ID = "stylishbattleranks";
    public static final Logger LOGGER = LogUtils.getLogger();

    private StylishBattleRanks() {
    }

    public static void init() {
        // Directories are created before the config loads; a failure here aborts init with the
        // IllegalStateException thrown below.
        createConfigDirectories();
        ConfigInit.init();
        ModNetwork.init();
    }

    public static void initClient() {
        ConfigInit.init();
        SBRKeyMappings.register();
        BattleEvents.register();
        ClientBattleEvents.register();
        ClientCommandRegistrationEvent.EVENT.register(SBRCommands::registerClientCommands);
    }

    /**
     * Pairs MOD_ID with the given path, e.g. id("x") gives a class_2960 of "stylishbattleranks"
     * and "x".
     */
    public static class_2960 id(String path) {
        return new class_2960(MOD_ID, path);
    }

    private static void createConfigDirectories() {
        try {
            // createDirectories also creates missing parent directories and does not fail when the
            // directory already exists.
            Files.createDirectories(BattleUtils.MusicPath);
            Files.createDirectories(BattleUtils.MetadataPath);
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to create Stylish Battle Ranks config directories", exception);
        }
    }
}
