// Stand-in for Architectury's ClientPlayerEvent: the local player joining and leaving a world.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.class_746;

import org.jetbrains.annotations.Nullable;

public interface ClientPlayerEvent {
    Event<ClientPlayerJoin> CLIENT_PLAYER_JOIN = EventFactory.create(ClientPlayerJoin.class);
    Event<ClientPlayerQuit> CLIENT_PLAYER_QUIT = EventFactory.create(ClientPlayerQuit.class);

    interface ClientPlayerJoin {
        void join(class_746 player);
    }

    interface ClientPlayerQuit {
        void quit(@Nullable class_746 player);
    }
}
