/*
 * Server-to-client message carrying a boolean combat flag and an int style score, written and read
 * in that same order. On arrival the handler queues the sync through the packet context rather
 * than changing the client's combat state directly in the handler.
 */
package net.drametix.stylishbattleranks.network;

import dev.architectury.networking.NetworkManager;
import dev.architectury.networking.simple.BaseS2CMessage;
import dev.architectury.networking.simple.MessageType;

import net.minecraft.class_2540;
import net.drametix.stylishbattleranks.ClientCombatSession;

/**
 * Carries the battle data the client keeps: whether a battle runs and the style score.
 */
public class SendBattleDataS2C extends BaseS2CMessage {
    private final boolean inCombat;
    private final int styleScore;

    public SendBattleDataS2C(boolean inCombat, int styleScore) {
        this.inCombat = inCombat;
        this.styleScore = styleScore;
    }

    public SendBattleDataS2C(class_2540 buf) {
        // The read order must match write: the boolean first, then the int.
        this(buf.readBoolean(), buf.readInt());
    }

    @Override
    public MessageType getType() {
        return ModNetwork.SYNCBATTLEDATA;
    }

    @Override
    public void write(class_2540 buf) {
        buf.writeBoolean(inCombat);
        buf.writeInt(styleScore);
    }

    @Override
    public void handle(NetworkManager.PacketContext context) {
        context.queue(() -> ClientCombatSession.get().sync(inCombat, styleScore));
    }
}
