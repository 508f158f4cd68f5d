/*
 * Fabric client entry point: on client initialization it delegates to the shared
 * StylishBattleRanks.initClient.
 */
package net.drametix.stylishbattleranks.fabric.client;

import net.fabricmc.api.ClientModInitializer;
import net.drametix.stylishbattleranks.StylishBattleRanks;

public final class StylishBattleRanksFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        StylishBattleRanks.initClient();
    }
}
