/*
 * Creates one network manager named stylishbattleranks and registers a server-to-client
 * "battledata" message built by SendBattleDataS2C's constructor. The empty init only causes these
 * constants to be set up when called.
 */
package net.drametix.stylishbattleranks.network;

import dev.architectury.networking.simple.MessageType;
import dev.architectury.networking.simple.SimpleNetworkManager;

public interface ModNetwork {
    SimpleNetworkManager NETWORK_MANAGER = SimpleNetworkManager.create("stylishbattleranks");

    MessageType SYNCBATTLEDATA = NETWORK_MANAGER.
            registerS2C("battledata", SendBattleDataS2C::new);

    static void init() {
    }
}
