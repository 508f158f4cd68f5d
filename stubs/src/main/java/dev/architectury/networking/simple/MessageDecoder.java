// Stand-in for Architectury's MessageDecoder: reads a message back from its buffer.
package dev.architectury.networking.simple;

import net.minecraft.class_2540;

@FunctionalInterface
public interface MessageDecoder<T extends BaseS2CMessage> {
    T decode(class_2540 buf);
}
