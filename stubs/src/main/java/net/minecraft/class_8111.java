// Stand-in for Minecraft's DamageTypes: damage type keys.
package net.minecraft;

public interface class_8111 {
    class_5321<class_8110> field_42320 = new class_5321<>(new class_2960("minecraft", "player_attack"));
}
