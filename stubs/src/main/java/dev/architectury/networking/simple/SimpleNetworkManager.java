// Stand-in for Architectury's SimpleNetworkManager: registers message types under a namespace.
package dev.architectury.networking.simple;

import net.minecraft.class_2960;

public final class SimpleNetworkManager {
    private final String namespace;

    private SimpleNetworkManager(String namespace) {
        this.namespace = namespace;
    }

    public static SimpleNetworkManager create(String namespace) {
        return new SimpleNetworkManager(namespace);
    }

    public <T extends BaseS2CMessage> MessageType registerS2C(String id, MessageDecoder<T> decoder) {
        // This stub registers no receiver, unlike Architectury; it only builds the type.
        return new MessageType(new class_2960(namespace, id), decoder);
    }
}
