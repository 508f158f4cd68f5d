/*
 * Fabric entry point that hands mod initialization to the shared StylishBattleRanks.init.
 */
package net.drametix.stylishbattleranks.fabric;

import net.fabricmc.api.ModInitializer;
import net.drametix.stylishbattleranks.StylishBattleRanks;

public final class StylishBattleRanksFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        StylishBattleRanks.init();
    }
}
