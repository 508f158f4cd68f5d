// Stand-in for Architectury's NetworkManager: the context a received packet is handled in.
package dev.architectury.networking;

public final class NetworkManager {
    private NetworkManager() {
    }

    public interface PacketContext {
        void queue(Runnable task);
    }
}
