// Stand-in for Architectury's BaseS2CMessage: sendTo is a loopback that encodes, decodes and handles the message on this client.
package dev.architectury.networking.simple;

import dev.architectury.networking.NetworkManager;

import net.minecraft.class_2540;
import net.minecraft.class_3222;

public abstract class BaseS2CMessage {
    public abstract MessageType getType();

    public abstract void write(class_2540 buf);

    public abstract void handle(NetworkManager.PacketContext context);

    public final void sendTo(class_3222 player) {
        class_2540 buf = new class_2540();
        write(buf);
        getType().decoder().decode(buf).handle(Runnable::run);
    }
}
