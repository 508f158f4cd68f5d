/*
 * Sends a SendBattleDataS2C carrying true and 120 through sendTo on a new class_3222, after a
 * rejoin has cleared earlier state. The client state read through StylishBattle must then report
 * combat, style work on, score 120 and rank A.
 */
package net.drametix.stylishbattleranks.network;

import net.minecraft.class_1937;
import net.minecraft.class_3222;
import net.drametix.stylishbattleranks.TestGame;
import net.drametix.stylishbattleranks.api.StylishBattle;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SendBattleDataS2CTest {
    @Test
    void battleDataRoundTripsIntoClientState() {
        TestGame.rejoin();
        new SendBattleDataS2C(true, 120).sendTo(new class_3222(new class_1937(false)));

        assertTrue(StylishBattle.combatState().isInCombat());
        assertTrue(StylishBattle.combatState().getStyleWork());
        assertEquals(120, StylishBattle.currentStyleScore());
        assertEquals("A", StylishBattle.currentStyleRankName());
    }
}
