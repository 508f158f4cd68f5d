// Stand-in for Minecraft's DamageSource: a damage type and its entities.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_1282 {
    private final class_5321<class_8110> type;
    private final class_1297 direct;
    private final class_1297 causing;

    public class_1282(class_5321<class_8110> type, @Nullable class_1297 directEntity, @Nullable class_1297 causingEntity) {
        this.type = type;
        this.direct = directEntity;
        this.causing = causingEntity;
    }

    public @Nullable class_1297 method_5529() {
        return causing;
    }

    public @Nullable class_1297 method_5526() {
        return direct;
    }

    /**
     * Gives the type key's path here, while the game gives the damage type's message id.
     */
    public String method_5525() {
        return type.location().method_12832();
    }

    public boolean method_49708(class_5321<class_8110> key) {
        return type.equals(key);
    }
}
