// Stand-in for Minecraft's LivingEntity: an entity that holds items.
package net.minecraft;

public class class_1309 extends class_1297 {
    public class_1799 mainHand = class_1799.field_8037;
    public boolean blocking;
    public boolean climbing;

    public class_1309(class_1937 level) {
        super(level);
    }

    /**
     * The off hand always holds nothing here, unlike the game.
     */
    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? mainHand : class_1799.field_8037;
    }

    public boolean method_6039() {
        return blocking;
    }

    public boolean method_6101() {
        return climbing;
    }
}
