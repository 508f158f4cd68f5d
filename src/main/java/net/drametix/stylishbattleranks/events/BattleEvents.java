/*
 * Turns attack and hurt events into style score for the tracked player, acting only when the
 * level's field_9236 is set. Attacking or hitting a class_1588 starts or continues a battle,
 * opening a HUD battle session when none is in combat, and scores the hit by weapon kind or by
 * indirect source. While the player is in battle, damage taken scores a shield block or applies a
 * penalty. Each amount passes through StylishBattle with a repeat key and the result is shown with
 * BattleHudOverlay.recordAction. Every 20 ticks of the local player's age, the client tick
 * advances combat, clears the style rank once style work ends and syncs the HUD.
 */
package net.drametix.stylishbattleranks.events;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.event.events.common.EntityEvent;
import dev.architectury.event.events.common.PlayerEvent;

import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1295;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1685;
import net.minecraft.class_1686;
import net.minecraft.class_1799;
import net.minecraft.class_1835;
import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_3489;
import net.minecraft.class_3966;
import net.minecraft.class_8111;
import net.drametix.stylishbattleranks.api.StylishBattle;
import net.drametix.stylishbattleranks.state.ICombatState;
import net.drametix.stylishbattleranks.ui.BattleHudOverlay;
import net.drametix.stylishbattleranks.utils.BattleUtils;

import org.jetbrains.annotations.Nullable;

public final class BattleEvents {
    /**
     * Update period in ticks of the player's age; e.g. age 40 runs an update, age 41 does not.
     */
    private static final int CLIENT_TICK_INTERVAL = 20;
    /**
     * Base scores before repeat handling: a critical weapon hit gives 10 + 5 = 15 and a critical
     * empty-hand hit gives 2 + 4 = 6.
     */
    private static final int NON_PLAYER_ATTACK_SCORE = 7;
    private static final int EMPTY_HAND_HIT_SCORE = 2;
    private static final int EMPTY_HAND_CRITICAL_BONUS = 4;
    private static final int WEAPON_HIT_SCORE = 10;
    private static final int WEAPON_CRITICAL_BONUS = 5;
    private static final int SHIELD_BLOCK_SCORE = 11;
    /**
     * Penalty is 5 when the damage source has no method_5529 entity and 10 otherwise.
     */
    private static final int ENVIRONMENT_DAMAGE_PENALTY = 5;
    private static final int ENTITY_DAMAGE_PENALTY = 10;
    private static final int ENVIRONMENT_DAMAGE_INTERVAL_TICKS = 10;

    /**
     * Label keys handed to the HUD with each scored action.
     */
    private static final String ACTION_NON_PLAYER_ATTACK = "sbr.action.non_player_attack";
    private static final String ACTION_EMPTY_HAND_HIT = "sbr.action.empty_hand_hit";
    private static final String ACTION_SWORD_HIT = "sbr.action.sword_hit";
    private static final String ACTION_AXE_HIT = "sbr.action.axe_hit";
    private static final String ACTION_WEAPON_HIT = "sbr.action.weapon_hit";
    private static final String ACTION_TRIDENT_HIT = "sbr.action.trident_hit";
    private static final String ACTION_POTION_HIT = "sbr.action.potion_hit";
    private static final String ACTION_PROJECTILE_HIT = "sbr.action.projectile_hit";
    private static final String ACTION_SHIELD_BLOCK = "sbr.action.shield_block";
    private static final String ACTION_ENVIRONMENT_DAMAGE = "sbr.action.damage.environment";
    private static final String ACTION_ENTITY_DAMAGE = "sbr.action.damage.entity";

    /**
     * Player age at the last environment penalty, with Integer.MIN_VALUE meaning none yet; it is
     * static, so it is shared by every player and untouched by ClientCombatSession.reset.
     */
    private static int lastEnvironmentPenaltyTick = Integer.MIN_VALUE;

    private BattleEvents() {
    }

    /**
     * initClient calls this once.
     */
    public static void register() {
        PlayerEvent.ATTACK_ENTITY.register(BattleEvents::onAttackEntity);
        EntityEvent.LIVING_HURT.register(BattleEvents::onLivingHurt);
        ClientTickEvent.CLIENT_POST.register(BattleEvents::onClientTick);
    }

    private static EventResult onAttackEntity(class_1657 player, class_1937 level, class_1297 target, class_1268 hand, @Nullable class_3966 result) {
        // The HUD session begins before startBattle so that it opens on the first attack of a
        // fight and not on later ones.
        if (level.field_9236 && StylishBattle.isTrackedPlayer(player) && target instanceof class_1588) {
            if (!StylishBattle.combatState().isInCombat()) {
                BattleHudOverlay.beginBattleSession();
            }
            BattleUtils.startBattle(player);
        }

        // Every path returns pass, so the attack is never cancelled here.
        return EventResult.pass();
    }

    private static EventResult onLivingHurt(class_1309 entity, class_1282 source, float amount) {
        // Events whose entity's level lacks field_9236 are ignored.
        if (!entity.method_37908().field_9236) {
            return EventResult.pass();
        }

        // A tracked player's hit on a class_1588 takes precedence and returns early, so the
        // player-damage branch is skipped for that event.
        if (source.method_5529() instanceof class_1657 player
                && StylishBattle.isTrackedPlayer(player)
                && entity instanceof class_1588) {
            handleMonsterHit(player, source);
            return EventResult.pass();
        }

        // Damage to the tracked player is scored only while already in battle; handlePlayerDamage
        // never starts one.
        if (entity instanceof class_1657 player && StylishBattle.isTrackedPlayer(player) && StylishBattle.isPlayerInBattle(player)) {
            handlePlayerDamage(player, source, amount);
        }

        return EventResult.pass();
    }

    private static void handleMonsterHit(class_1657 player, class_1282 source) {
        if (!StylishBattle.combatState().isInCombat()) {
            BattleHudOverlay.beginBattleSession();
        }
        BattleUtils.startBattle(player);
        // startBattle can still leave the player out of battle, and in that case nothing is
        // scored.
        if (!StylishBattle.isPlayerInBattle(player)) {
            return;
        }

        // Sources that are not class_8111.field_42320 are scored as indirect hits; e.g. one whose
        // direct entity is a class_1665 becomes a projectile hit.
        if (!source.method_49708(class_8111.field_42320)) {
            scoreIndirectHit(player, source);
            return;
        }

        // The main-hand item decides between empty-hand and weapon scoring.
        class_1799 weaponItem = player.method_5998(class_1268.field_5808);
        if (weaponItem.method_7960()) {
            scoreEmptyHandHit(player);
            return;
        }

        scoreWeaponHit(player, weaponItem);
    }

    private static void scoreEmptyHandHit(class_1657 player) {
        int score = EMPTY_HAND_HIT_SCORE;
        if (BattleUtils.isCriticalHit(player)) {
            score += EMPTY_HAND_CRITICAL_BONUS;
        }

        // Every empty-hand hit uses class_1799.field_8037 as its repeat key, so consecutive ones
        // share one key.
        int awardedScore = StylishBattle.applyRepeatedStyleScore(player, class_1799.field_8037, score);
        BattleHudOverlay.recordAction(ACTION_EMPTY_HAND_HIT, awardedScore, StylishBattle.isStyleWork(player));
    }

    private static void scoreWeaponHit(class_1657 player, class_1799 weaponItem) {
        WeaponAction weaponAction = resolveWeaponAction(weaponItem);
        if (weaponAction == null) {
            return;
        }

        int score = WEAPON_HIT_SCORE;
        if (BattleUtils.isCriticalHit(player)) {
            score += WEAPON_CRITICAL_BONUS;
        }

        // The repeat key is the matched tag, the string "trident" or the item itself, so two
        // unmatched items get separate keys.
        int awardedScore = StylishBattle.applyRepeatedStyleScore(player, weaponAction.repeatKey(), score);
        BattleHudOverlay.recordAction(weaponAction.translationKey(), awardedScore, StylishBattle.isStyleWork(player));
    }

    private static void handlePlayerDamage(class_1657 player, class_1282 source, float amount) {
        if (!shouldScorePlayerDamage(player, amount)) {
            return;
        }

        // When method_6039 is true, the hit scores 11 under the "shieldBlock" key and no penalty
        // applies.
        if (player.method_6039()) {
            int awardedScore = StylishBattle.applyRepeatedStyleScore(player, "shieldBlock", SHIELD_BLOCK_SCORE);
            BattleHudOverlay.recordAction(ACTION_SHIELD_BLOCK, awardedScore, StylishBattle.isStyleWork(player));
            return;
        }

        // A source without a method_5529 entity counts as environment damage and is rate-limited;
        // entity damage has no rate limit.
        boolean environmentDamage = source.method_5529() == null;
        if (environmentDamage && !canApplyEnvironmentPenalty(player)) {
            return;
        }

        // E.g. environment damage asks for 5 and entity damage for 10; the HUD shows whatever
        // applyStylePenalty returns.
        int penalty = environmentDamage ? ENVIRONMENT_DAMAGE_PENALTY : ENTITY_DAMAGE_PENALTY;
        int appliedPenalty = StylishBattle.applyStylePenalty(player, penalty);
        BattleHudOverlay.recordAction(environmentDamage ? ACTION_ENVIRONMENT_DAMAGE : ACTION_ENTITY_DAMAGE, appliedPenalty, StylishBattle.isStyleWork(player));
    }

    private static boolean shouldScorePlayerDamage(class_1657 player, float amount) {
        // Amounts of zero or less, players with method_7337 and players whose
        // method_31549().field_7480 is set get neither score nor penalty.
        return amount > 0 && !player.method_7337() && !player.method_31549().field_7480;
    }

    /**
     * At most one environmental penalty per 10 ticks of the player's age; e.g. the last at 100
     * blocks ticks 101 to 109. An age below the last penalty's belongs to a new player (respawn or
     * rejoin), so it blocks nothing.
     */
    private static boolean canApplyEnvironmentPenalty(class_1657 player) {
        // long arithmetic keeps the Integer.MIN_VALUE "never" marker from overflowing
        if (player.field_6012 >= lastEnvironmentPenaltyTick
                && (long) player.field_6012 - lastEnvironmentPenaltyTick < ENVIRONMENT_DAMAGE_INTERVAL_TICKS) {
            return false;
        }
        lastEnvironmentPenaltyTick = player.field_6012;
        return true;
    }

    private static void onClientTick(class_310 minecraft) {
        class_1657 player = minecraft.field_1724;
        // A null player returns early, and so does any age that is not a multiple of 20.
        if (player == null || player.field_6012 % CLIENT_TICK_INTERVAL != 0) {
            return;
        }

        ICombatState combat = StylishBattle.combatState();
        // tick runs only during combat, but the HUD sync runs on every 20th tick and shows the
        // battle while in combat or while style work is on.
        if (combat.isInCombat()) {
            combat.tick();
            updateStyleRank(combat);
        }

        BattleHudOverlay.syncBattleState(combat.isInCombat() || combat.getStyleWork());
    }

    private static void updateStyleRank(ICombatState combat) {
        // This runs after tick, so it sees the style-work flag that tick produced.
        if (!combat.getStyleWork()) {
            combat.getStyle().clearStyleRank();
        }
    }

    private static void scoreIndirectHit(class_1657 player, class_1282 source) {
        IndirectAction indirectAction = resolveIndirectAction(source);
        int awardedScore = StylishBattle.applyRepeatedStyleScore(player, indirectAction.repeatKey(), NON_PLAYER_ATTACK_SCORE);
        BattleHudOverlay.recordAction(indirectAction.translationKey(), awardedScore, StylishBattle.isStyleWork(player));
    }

    /**
     * The checks run in order: the first tag (sword label), then the second tag (axe label), then
     * class_1835 items, then any other item; an item matching both tags gets the sword label.
     */
    private static WeaponAction resolveWeaponAction(class_1799 weaponItem) {
        if (weaponItem.method_31573(class_3489.field_42611)) {
            return new WeaponAction(class_3489.field_42611, ACTION_SWORD_HIT);
        }

        if (weaponItem.method_31573(class_3489.field_42612)) {
            return new WeaponAction(class_3489.field_42612, ACTION_AXE_HIT);
        }

        if (weaponItem.method_7909() instanceof class_1835) {
            return new WeaponAction("trident", ACTION_TRIDENT_HIT);
        }

        return new WeaponAction(weaponItem.method_7909(), ACTION_WEAPON_HIT);
    }

    /**
     * Checks the direct entity in order: class_1685 as a trident throw, class_1686 or class_1295
     * as a potion, class_1665 as a projectile; otherwise method_5525's result becomes the repeat
     * key with the non-player attack label.
     */
    private static IndirectAction resolveIndirectAction(class_1282 source) {
        class_1297 directEntity = source.method_5526();
        if (directEntity instanceof class_1685) {
            return new IndirectAction("trident_throw", ACTION_TRIDENT_HIT);
        }

        if (directEntity instanceof class_1686 || directEntity instanceof class_1295) {
            return new IndirectAction("potion_hit", ACTION_POTION_HIT);
        }

        if (directEntity instanceof class_1665) {
            return new IndirectAction("projectile_hit", ACTION_PROJECTILE_HIT);
        }

        return new IndirectAction(source.method_5525(), ACTION_NON_PLAYER_ATTACK);
    }

    /**
     * Object as the key type lets tags, strings and items all serve as repeat keys.
     */
    private record WeaponAction(Object repeatKey, String translationKey) {
    }

    /**
     * Same shape as WeaponAction, but used for hits that do not come from the main-hand item.
     */
    private record IndirectAction(Object repeatKey, String translationKey) {
    }
}
