/*
 * Plays fights through the test game and checks the score, rank, combat flag and action lines
 * drawn on the HUD. Each test rejoins first, so it starts with no battle and a zero score. The
 * expected numbers pin down the award for each kind of hit, the cut for repeated moves, the costs
 * of taking damage and when a battle runs out.
 */
package net.drametix.stylishbattleranks.events;

import java.util.List;

import net.drametix.stylishbattleranks.api.StylishBattle;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static net.drametix.stylishbattleranks.TestGame.rejoin;
import static net.drametix.stylishbattleranks.TestGame.run;
import static net.drametix.stylishbattleranks.TestGame.shows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BattleEventsTest {
    @BeforeEach
    void startWithoutBattle() {
        rejoin();
    }

    @Test
    void meleeHitOnMonsterScoresAndStartsBattle() {
        // Hitting a cow neither starts a battle nor scores.
        run("hold sword", "attack cow");
        assertFalse(StylishBattle.combatState().isInCombat());
        assertEquals(0, StylishBattle.currentStyleScore());

        List<String> output = run("attack zombie", "render");
        assertTrue(StylishBattle.combatState().isInCombat());
        assertEquals(10, StylishBattle.currentStyleScore());
        assertTrue(shows(output, "text \"Sword Strike\""));
        assertTrue(shows(output, "text \"+10\""));
    }

    @Test
    void sameMoveAgainAwardsLessAndCriticalHitsMore() {
        run("hold sword", "attack zombie", "attack zombie crit");
        // The crit repeats the sword move, so its award is shifted right once; 7 means the crit's
        // base is 14 or 15.
        assertEquals(10 + 7, StylishBattle.currentStyleScore());
        run("hold axe", "attack zombie");
        // Switching weapons gives a new key, so the axe scores in full: 27 - 17 = 10.
        assertEquals(27, StylishBattle.currentStyleScore());
        run("hold stick", "attack zombie", "hold trident", "attack zombie");
        // The stick and trident hits together add 47 - 27 = 20.
        assertEquals(47, StylishBattle.currentStyleScore());
        run("hold empty", "attack zombie crit", "attack zombie");
        // Bare hands add 6 for the crit and 1 for the hit after it, reaching 54 and rank B.
        assertEquals(47 + 6 + 1, StylishBattle.currentStyleScore());
        assertEquals("B", StylishBattle.currentStyleRankName());
        List<String> output = run("render");
        assertTrue(shows(output, "text \"Bare Hands\""));
        assertTrue(shows(output, "text \"Trident Hit\""));
        assertTrue(shows(output, "text \"Weapon Hit\""));
    }

    @Test
    void indirectHitsScore() {
        run("shoot arrow zombie", "shoot trident skeleton", "shoot potion spider", "shoot cloud spider");
        // The cloud scores 3, and each of the other three hits scores 7.
        assertEquals(7 + 7 + 7 + 3, StylishBattle.currentStyleScore());
        List<String> output = run("render");
        assertTrue(shows(output, "text \"Projectile Hit\""));
        assertTrue(shows(output, "text \"Trident Hit\""));
        assertTrue(shows(output, "text \"Potion Hit\""));
    }

    @Test
    void shieldBlockScoresAndDamageCosts() {
        run("hurt 2 zombie");
        assertEquals(0, StylishBattle.currentStyleScore());

        run("hold sword", "attack zombie", "shield on", "hurt 2 zombie", "shield off");
        // The sword hit gave 10, so the shield block added 11.
        assertEquals(21, StylishBattle.currentStyleScore());
        run("hurt 2 zombie");
        // Taking 2 damage from a zombie costs 10, dropping the score from 21 to 11.
        assertEquals(11, StylishBattle.currentStyleScore());
        run("hurt 1", "tick 9", "hurt 1");
        // Across both hurt 1 calls the score falls by 5, from 11 to 6.
        assertEquals(6, StylishBattle.currentStyleScore());
        run("tick 1", "hurt 1");
        // One tick later the next hurt 1 costs 5 again.
        assertEquals(1, StylishBattle.currentStyleScore());
        run("creative on", "hurt 2 zombie", "creative off");
        // Damage in creative mode costs nothing.
        assertEquals(1, StylishBattle.currentStyleScore());

        List<String> output = run("hurt 3 creeper", "render");
        // The creeper's hit takes the last point, the score stops at 0 and the session ends.
        assertEquals(0, StylishBattle.currentStyleScore());
        assertFalse(StylishBattle.combatState().getStyleWork());
        assertTrue(shows(output, "text \"Shield Block\""));
        assertTrue(shows(output, "text \"-10\""));

        // a new player's age starts again below the last penalty's tick
        run("leave", "join", "hold sword", "attack zombie", "hurt 1");
        // After rejoining, the sword's 10 minus a 5 cost leaves 5, so the penalty applies again in
        // the new session.
        assertEquals(5, StylishBattle.currentStyleScore());
    }

    @Test
    void battleTimesOutAndRankClears() {
        // Two hits from different weapons give 20 and rank D, and 199 ticks keep the battle
        // running.
        run("hold sword", "attack zombie", "hold axe", "attack zombie", "tick 199");
        assertTrue(StylishBattle.combatState().isInCombat());
        assertEquals("D", StylishBattle.currentStyleRankName());

        // One more tick ends the battle; the rank reads NOTHING and the HUD shows the battle's
        // total of 20.
        List<String> output = run("tick 1", "render");
        assertFalse(StylishBattle.combatState().isInCombat());
        assertFalse(StylishBattle.combatState().getStyleWork());
        assertEquals("NOTHING", StylishBattle.currentStyleRankName());
        assertTrue(shows(output, "text \"Battle Total\""));
        assertTrue(shows(output, "text \"+20\""));
    }
}
