/*
 * Registers the client-side /sbr command tree with four subcommands: track, volume, score and
 * debug. Each one parses its argument with a Brigadier argument type and hands the value to store.
 * store refuses with a translated failure when the config isn't available; otherwise it calls the
 * setter and sends feedback built from the key sbr.command.<name> and the value. Track names are
 * suggested from the track catalog and checked against it first. The volume argument type limits
 * values to 0.0 through 1.0, so an out-of-range value fails to parse before any code here runs.
 */
package net.drametix.stylishbattleranks.commands;

import java.util.function.Consumer;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import dev.architectury.event.events.client.ClientCommandRegistrationEvent.ClientCommandSourceStack;

import net.minecraft.class_2172;
import net.minecraft.class_2561;
import net.minecraft.class_7157;
import net.drametix.stylishbattleranks.config.ConfigInit;
import net.drametix.stylishbattleranks.sound.BattleMusicPlayer;
import net.drametix.stylishbattleranks.sound.TrackCatalog;

import static dev.architectury.event.events.client.ClientCommandRegistrationEvent.argument;
import static dev.architectury.event.events.client.ClientCommandRegistrationEvent.literal;

/**
 * The /sbr client commands, each storing one config value.
 */
public final class SBRCommands {
    private SBRCommands() {
    }

    public static void registerClientCommands(CommandDispatcher<ClientCommandSourceStack> dispatcher, class_7157 context) {
        dispatcher.register(literal("sbr")
                .then(literal("track").then(argument("track", StringArgumentType.greedyString())
                        .suggests((commandContext, builder) -> class_2172.method_9265(TrackCatalog.suggestions(), builder))
                        .executes(commandContext -> setTrack(commandContext.getSource(), StringArgumentType.getString(commandContext, "track")))))
                .then(literal("volume").then(argument("volume", DoubleArgumentType.doubleArg(0.0D, 1.0D))
                        .executes(commandContext -> store(commandContext.getSource(), "volume", DoubleArgumentType.getDouble(commandContext, "volume"), ConfigInit::setVolumeValue))))
                .then(literal("score").then(argument("show", BoolArgumentType.bool())
                        .executes(commandContext -> store(commandContext.getSource(), "score", BoolArgumentType.getBool(commandContext, "show"), ConfigInit::setShowBattleScore))))
                .then(literal("debug").then(argument("show", BoolArgumentType.bool())
                        .executes(commandContext -> store(commandContext.getSource(), "debug", BoolArgumentType.getBool(commandContext, "show"), ConfigInit::setShowBattleDebug)))));
    }

    /**
     * An unknown track is refused and nothing is stored.
     */
    private static int setTrack(ClientCommandSourceStack source, String track) {
        // The catalog check runs only when the config is available; otherwise store below sends
        // the unavailable failure instead of a missing-track message.
        if (ConfigInit.isAvailable() && !TrackCatalog.hasTrack(track)) {
            source.arch_sendFailure(class_2561.method_43470(TrackCatalog.missingTrackMessage(track)));
            return 0;
        }
        return store(source, "track", track, selected -> {
            ConfigInit.setSelectedTrack(selected);
            // Runs inside the setter after the selection is stored, so it is skipped whenever
            // store refuses.
            BattleMusicPlayer.reloadCurrentTrack();
        });
    }

    private static <T> int store(ClientCommandSourceStack source, String name, T value, Consumer<T> setter) {
        if (!ConfigInit.isAvailable()) {
            source.arch_sendFailure(class_2561.method_43471("sbr.command.unavailable"));
            return 0;
        }
        setter.accept(value);
        source.arch_sendSuccess(() -> class_2561.method_43469("sbr.command." + name, value), false);
        // SINGLE_SUCCESS is 1, while both refusal paths return 0.
        return Command.SINGLE_SUCCESS;
    }
}
