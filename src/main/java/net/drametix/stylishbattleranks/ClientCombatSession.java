/*
 * Holds one shared ICombatState in a static field that get returns and reset replaces.
 */
package net.drametix.stylishbattleranks;

import net.drametix.stylishbattleranks.state.CombatState;
import net.drametix.stylishbattleranks.state.ICombatState;

public final class ClientCombatSession {
    private static ICombatState combatState = new CombatState();

    private ClientCombatSession() {
    }

    public static ICombatState get() {
        return combatState;
    }

    /**
     * Anyone still holding the object from an earlier get keeps the old state and must call get
     * again to see the fresh CombatState.
     */
    public static void reset() {
        combatState = new CombatState();
    }
}
