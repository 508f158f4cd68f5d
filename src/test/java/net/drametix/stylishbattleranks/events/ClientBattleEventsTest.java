/*
 * Drives the client through scripted input from TestGame and checks the HUD's output lines: the
 * rank image under its shader, action names, the optional style score, the debug track line, the
 * key that opens the track selector, and the reset when the player leaves a world. Before each
 * test the game is rejoined, the selected track is cleared, and score and debug display are turned
 * off, so a setting changed by one test does not reach the next.
 */
package net.drametix.stylishbattleranks.events;

import java.util.List;

import net.drametix.stylishbattleranks.api.StylishBattle;
import net.drametix.stylishbattleranks.config.ConfigInit;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static net.drametix.stylishbattleranks.TestGame.rejoin;
import static net.drametix.stylishbattleranks.TestGame.run;
import static net.drametix.stylishbattleranks.TestGame.shows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ClientBattleEventsTest {
    @BeforeEach
    void startWithoutBattle() {
        rejoin();
        ConfigInit.setSelectedTrack("");
        run("/sbr score false", "/sbr debug false");
    }

    @Test
    void hudDrawsRankImageUnderWhichActionLinesAndScoreShow() {
        // Two hits with different weapons are expected to give rank D's texture and the Axe Chop
        // action, plus a +20 line once score display is on.
        List<String> output = run("hold sword", "attack zombie", "hold axe", "attack zombie", "/sbr score true", "render");
        assertTrue(shows(output, "shader stylishbattleranks:rank_distort texture stylishbattleranks:textures/gui/rank/d.png"));
        assertTrue(shows(output, "text \"Axe Chop\""));
        assertTrue(shows(output, "text \"Style Score\""));
        assertTrue(shows(output, "text \"+20\""));

        // The setting applies on the next render, with no new attack needed to hide the score
        // line.
        assertFalse(shows(run("/sbr score false", "render"), "Style Score"));
    }

    @Test
    void debugLinesShowOnF3OrWhenAsked() {
        List<String> f3 = run("f3", "f3");
        assertTrue(shows(f3, "SBR track: - (idle)"));
        assertFalse(shows(run("hold sword", "attack zombie", "render"), "SBR track"));
        assertTrue(shows(run("/sbr debug true", "render"), "text \"SBR score: 0 rank: NOTHING applied: NOTHING\""));

        run("/sbr debug false");
        // The fabric.development property alone shows the track line, but only until 200 ticks
        // pass. The finally block clears the property so later tests run without it.
        System.setProperty("fabric.development", "true");
        try {
            assertTrue(shows(run("render"), "SBR track"));
            assertFalse(shows(run("tick 200", "render"), "SBR track"));
        } finally {
            System.clearProperty("fabric.development");
        }
    }

    @Test
    void keyOpensTrackSelectorOverCurrentScreen() {
        assertEquals(List.of("screen: TrackSelectionScreen"), run("key m"));
        assertEquals(List.of("screen: none"), run("esc"));
    }

    @Test
    void leavingWorldResetsHudAndState() {
        run("hold sword", "attack zombie");
        assertTrue(shows(run("render"), "Sword Strike"));

        // After leave and join the render prints nothing at all, and the score and combat flag
        // read through StylishBattle are back to 0 and false.
        List<String> output = run("leave", "join", "render");
        assertTrue(output.isEmpty(), output.toString());
        assertEquals(0, StylishBattle.currentStyleScore());
        assertFalse(StylishBattle.combatState().isInCombat());
    }
}
