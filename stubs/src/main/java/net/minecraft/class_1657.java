// Stand-in for Minecraft's Player: game mode, abilities, attack charge.
package net.minecraft;

public class class_1657 extends class_1309 {
    public boolean creative;
    public float attackStrength = 1.0F;
    public final class_1656 abilities = new class_1656();

    public class_1657(class_1937 level) {
        super(level);
    }

    public boolean method_7337() {
        return creative;
    }

    public class_1656 method_31549() {
        return abilities;
    }

    /**
     * Ignores the tick here, while the game computes the charge from time.
     */
    public float method_7261(float partialTick) {
        return attackStrength;
    }
}
