/*
 * Boots the shared test game and renders one frame. Then it checks that startup wrote the client
 * config file, created the metadata folder and registered the track selector key mapping.
 */
package net.drametix.stylishbattleranks;

import java.nio.file.Files;

import dev.architectury.registry.client.keymappings.KeyMappingRegistry;
import net.drametix.stylishbattleranks.client.SBRKeyMappings;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class StylishBattleRanksTest {
    @Test
    void startsFromFabricEntryPoints() {
        TestGame.run("render");
        assertTrue(Files.isRegularFile(TestGame.CONFIG.resolve("stylishbattleranks-client.toml")));
        assertTrue(Files.isDirectory(TestGame.CONFIG.resolve("stylishbattleranks/metadata")));
        assertTrue(KeyMappingRegistry.MAPPINGS.contains(SBRKeyMappings.OPEN_TRACK_SELECTOR));
    }
}
