// Stand-in for Architectury's ClientCommandRegistrationEvent: client commands on the client's Brigadier dispatcher.
package dev.architectury.event.events.client;

import java.util.function.Supplier;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.class_2561;
import net.minecraft.class_7157;

public interface ClientCommandRegistrationEvent {
    Event<ClientCommandRegistration> EVENT = EventFactory.create(ClientCommandRegistration.class);

    static LiteralArgumentBuilder<ClientCommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    static <T> RequiredArgumentBuilder<ClientCommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    interface ClientCommandRegistration {
        void register(CommandDispatcher<ClientCommandSourceStack> dispatcher, class_7157 context);
    }

    interface ClientCommandSourceStack {
        void arch_sendSuccess(Supplier<class_2561> message, boolean broadcastToAdmins);

        void arch_sendFailure(class_2561 message);
    }
}
