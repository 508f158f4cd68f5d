// Stand-in for Minecraft's Entity: an entity in a level.
package net.minecraft;

public class class_1297 {
    private final class_1937 level;
    public int field_6012;
    public float field_6017;
    /**
     * Starts true here, while a new entity in the game starts off the ground.
     */
    public boolean onGround = true;
    public boolean inWater;
    public boolean passenger;
    public boolean sprinting;

    public class_1297(class_1937 level) {
        this.level = level;
    }

    public class_1937 method_37908() {
        return level;
    }

    public boolean method_24828() {
        return onGround;
    }

    public boolean method_5799() {
        return inWater;
    }

    public boolean method_5765() {
        return passenger;
    }

    public boolean method_5624() {
        return sprinting;
    }
}
