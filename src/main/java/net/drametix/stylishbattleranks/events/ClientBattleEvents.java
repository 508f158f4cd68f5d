/*
 * Hooks the mod into four client events: the HUD render, the right-hand debug text, the post-tick
 * and the player quitting. Each tick opens the track selector for every queued key press. It also
 * watches the style session flag in the combat state, so the rank animation and the music start
 * only on the tick the session turns on. Rendering reads the same state to draw the rank image and
 * the action overlay at the top right. Leaving a world resets the session, overlay, shader,
 * preview and debug state.
 */
package net.drametix.stylishbattleranks.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import dev.architectury.event.events.client.ClientGuiEvent;
import dev.architectury.event.events.client.ClientPlayerEvent;
import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.platform.Platform;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.drametix.stylishbattleranks.ClientCombatSession;
import net.drametix.stylishbattleranks.StylishBattleRanks;
import net.drametix.stylishbattleranks.api.StylishBattle;
import net.drametix.stylishbattleranks.client.SBRKeyMappings;
import net.drametix.stylishbattleranks.config.ConfigInit;
import net.drametix.stylishbattleranks.sound.BattleMusicDebug;
import net.drametix.stylishbattleranks.sound.BattleMusicPlayer;
import net.drametix.stylishbattleranks.sound.TrackPreviewPlayer;
import net.drametix.stylishbattleranks.ui.BattleHudOverlay;
import net.drametix.stylishbattleranks.ui.RankShaderRenderer;
import net.drametix.stylishbattleranks.ui.TrackSelectionScreen;

/**
 * Joins the HUD, the debug lines, the track selector key, the battle music and leaving a world to
 * the client's events.
 */
public final class ClientBattleEvents {
    private static final int RANK_IMAGE_SIZE = 64;
    private static final int HUD_MARGIN = 10;
    private static final int HUD_GAP = 4;
    private static final int DEBUG_LINE_HEIGHT = 10;

    private static boolean styleSessionSeen;

    private ClientBattleEvents() {
    }

    public static void register() {
        ClientGuiEvent.RENDER_HUD.register(ClientBattleEvents::onRenderHud);
        ClientGuiEvent.DEBUG_TEXT_RIGHT.register(lines -> lines.addAll(debugLines()));
        ClientTickEvent.CLIENT_POST.register(ClientBattleEvents::onClientTick);
        ClientPlayerEvent.CLIENT_PLAYER_QUIT.register(player -> reset());
    }

    /**
     * The rank image sits at the top right, with the action lines anchored under it.
     */
    private static void onRenderHud(class_332 guiGraphics, float tickDelta) {
        class_310 minecraft = class_310.method_1551();
        // x is the left edge of the rank image, and the overlay below reuses it; for example, a
        // width of 427 gives 427 - 64 - 10 = 353.
        int x = minecraft.method_22683().method_4486() - RANK_IMAGE_SIZE - HUD_MARGIN;
        String rank = StylishBattle.currentStyleRankName();
        // NOTHING is skipped, so the image shows only during a style session that has reached a
        // rank.
        if (StylishBattle.combatState().getStyleWork() && !"NOTHING".equals(rank)) {
            class_2960 texture = StylishBattleRanks.id("textures/gui/rank/" + rank.toLowerCase(Locale.ROOT) + ".png");
            // The shader renderer returns false when it did not draw, and the plain texture blit
            // then takes its place.
            if (!RankShaderRenderer.render(texture, x, HUD_MARGIN, RANK_IMAGE_SIZE, RANK_IMAGE_SIZE, tickDelta, rank)) {
                guiGraphics.method_25290(texture, x, HUD_MARGIN, 0.0F, 0.0F, RANK_IMAGE_SIZE, RANK_IMAGE_SIZE, RANK_IMAGE_SIZE, RANK_IMAGE_SIZE);
            }
        }

        if (BattleHudOverlay.hasVisibleContent()) {
            // The overlay starts HUD_GAP pixels under the image, at 10 + 64 + 4 = 78 from the top,
            // and is also passed the image size.
            BattleHudOverlay.render(guiGraphics, x, HUD_MARGIN + RANK_IMAGE_SIZE + HUD_GAP, RANK_IMAGE_SIZE, ConfigInit.showBattleScore());
        }

        // Outside F3 the debug lines show when the config asks, or in development during battle.
        boolean debugWanted = ConfigInit.showBattleDebug()
                || Platform.isDevelopmentEnvironment() && StylishBattle.combatState().isInCombat();
        // While F3 is open the same lines already arrive through the DEBUG_TEXT_RIGHT hook, so
        // they are drawn here only outside it.
        if (!minecraft.field_1690.field_1866 && debugWanted) {
            List<String> lines = debugLines();
            for (int index = 0; index < lines.size(); index++) {
                // Lines stack 10 pixels apart from (2, 2), so the third line sits at y = 2 + 2 *
                // 10 = 22, drawn white with a shadow.
                guiGraphics.method_51433(minecraft.field_1772, lines.get(index), 2, 2 + index * DEBUG_LINE_HEIGHT, 0xFFFFFF, true);
            }
        }
    }

    /**
     * A new style session resets the rank animation and starts the selected track; the music loop
     * fades out by itself when the session ends.
     */
    private static void onClientTick(class_310 minecraft) {
        // Looping until the mapping reports no more clicks consumes every press counted since the
        // last tick, so none is left to fire later.
        while (SBRKeyMappings.OPEN_TRACK_SELECTOR.method_1436()) {
            TrackSelectionScreen.open(minecraft.field_1755);
        }

        boolean styleSession = StylishBattle.combatState().getStyleWork();
        // Edge detection: only the tick where the flag turns from false to true starts anything,
        // and a flag that stays true does nothing more.
        if (styleSession && !styleSessionSeen) {
            RankShaderRenderer.resetAnimation();
            // With a blank selected track, only the animation reset runs.
            if (!ConfigInit.selectedTrack().isBlank()) {
                BattleMusicPlayer.startMusic();
            }
        }
        // Stored every tick, so a session that ends and later starts again triggers the start once
        // more.
        styleSessionSeen = styleSession;
    }

    private static List<String> debugLines() {
        BattleMusicDebug.Snapshot snapshot = BattleMusicDebug.snapshot();
        List<String> lines = new ArrayList<>();
        // An empty track name is shown as a dash.
        lines.add("SBR track: " + (snapshot.track().isEmpty() ? "-" : snapshot.track()) + " (" + snapshot.status() + ")");
        lines.add("SBR score: " + snapshot.styleScore() + " rank: " + snapshot.currentRank() + " applied: " + snapshot.appliedRank());
        lines.add(String.format(Locale.ROOT, "SBR dynamic: %s time: %.2f energy: %.2f pulse: %.2f",
                snapshot.dynamic(), snapshot.musicTime(), snapshot.musicEnergy(), snapshot.musicPulse()));
        lines.add("SBR next control point: " + snapshot.nextControlPointIndex() + " at " + snapshot.nextControlPointTime()
                + " paused: " + snapshot.paused());
        return lines;
    }

    /**
     * Runs on quit, and clearing styleSessionSeen lets the first session in the next world start
     * music again.
     */
    private static void reset() {
        ClientCombatSession.reset();
        BattleHudOverlay.reset();
        RankShaderRenderer.reset();
        TrackPreviewPlayer.stop();
        BattleMusicDebug.clear();
        styleSessionSeen = false;
    }
}
