// Stand-in for Architectury's ClientGuiEvent: HUD drawing and the F3 screen's right-hand lines.
package dev.architectury.event.events.client;

import java.util.List;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.class_332;

public interface ClientGuiEvent {
    Event<RenderHud> RENDER_HUD = EventFactory.create(RenderHud.class);
    Event<DebugText> DEBUG_TEXT_RIGHT = EventFactory.create(DebugText.class);

    interface RenderHud {
        void renderHud(class_332 graphics, float tickDelta);
    }

    interface DebugText {
        void gatherText(List<String> strings);
    }
}
