/*
 * Shared paths, rank order and two player helpers. The music and metadata folders sit under the
 * mod's folder in the platform config directory. STYLE_RANK_SEQUENCE lists rank names in enum
 * declaration order, which SBRJsonReader uses to find neighbouring ranks. startBattle restarts the
 * combat timer only for the tracked player.
 */
package net.drametix.stylishbattleranks.utils;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import dev.architectury.platform.Platform;

import net.minecraft.class_1657;
import net.drametix.stylishbattleranks.StylishBattleRanks;
import net.drametix.stylishbattleranks.api.StylishBattle;
import net.drametix.stylishbattleranks.style.StyleRank;

public final class BattleUtils {
    public static final Path MusicPath = Platform.getConfigFolder().resolve(StylishBattleRanks.MOD_ID).resolve("music");
    public static final Path MetadataPath = Platform.getConfigFolder().resolve(StylishBattleRanks.MOD_ID).resolve("metadata");
    /**
     * Because the order comes from the enum's declaration, reordering the enum changes which rank
     * counts as below or above another.
     */
    public static final List<String> STYLE_RANK_SEQUENCE = Arrays.stream(StyleRank.StyleRankEnum.values()).map(Enum::name).toList();
    public static final AtomicBoolean isMusicPlay = new AtomicBoolean(false);

    private BattleUtils() {
    }

    public static void startBattle(class_1657 player) {
        if (StylishBattle.isTrackedPlayer(player)) {
            StylishBattle.combatState().startBattle();
        }
    }

    /**
     * The game's rule: a charged attack while falling, off the ground, not climbing, in water,
     * riding or sprinting.
     */
    public static boolean isCriticalHit(class_1657 player) {
        // The first two checks are the charge above 0.9 and a fall distance above zero; each later
        // check rules out one of the listed states.
        return player.method_7261(0.5F) > 0.9F
                && player.field_6017 > 0.0F
                && !player.method_24828()
                && !player.method_6101()
                && !player.method_5799()
                && !player.method_5765()
                && !player.method_5624();
    }
}
