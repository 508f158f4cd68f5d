/*
 * Gives the rest of the mod one static entry point to the client's combat state. Every call goes
 * through ClientCombatSession.get(), so all callers read and change one shared state. Player
 * checks compare by identity with the player held by the game instance, so any other player is
 * never tracked or counted as in battle.
 */
package net.drametix.stylishbattleranks.api;

import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.drametix.stylishbattleranks.ClientCombatSession;
import net.drametix.stylishbattleranks.state.ICombatState;

/**
 * Style scoring for the client's own player.
 */
public final class StylishBattle {
    private StylishBattle() {
    }

    public static boolean isTrackedPlayer(class_1657 player) {
        return player != null && player == class_310.method_1551().field_1724;
    }

    public static ICombatState combatState() {
        return ClientCombatSession.get();
    }

    public static boolean isPlayerInBattle(class_1657 player) {
        return isTrackedPlayer(player) && combatState().isInCombat();
    }

    public static int applyRepeatedStyleScore(class_1657 player, Object repeatKey, int score) {
        // The state compares the repeat key with the previous call's key and returns the award
        // after any halving.
        return combatState().addStyleScore(repeatKey, score);
    }

    public static int applyStylePenalty(class_1657 player, int penalty) {
        return combatState().applyStylePenalty(penalty);
    }

    public static boolean isStyleWork(class_1657 player) {
        return isTrackedPlayer(player) && combatState().getStyleWork();
    }

    public static String currentStyleRankName() {
        return combatState().getStyle().getRank().name();
    }

    public static int currentStyleScore() {
        return combatState().getStyle().getScore();
    }
}
