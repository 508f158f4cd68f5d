// Stand-in for Architectury's PlayerEvent: the attack event the game fires when the player hits an entity.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_3966;

import org.jetbrains.annotations.Nullable;

public interface PlayerEvent {
    Event<AttackEntity> ATTACK_ENTITY = EventFactory.create(AttackEntity.class);

    interface AttackEntity {
        EventResult attack(class_1657 player, class_1937 level, class_1297 target, class_1268 hand, @Nullable class_3966 result);
    }
}
