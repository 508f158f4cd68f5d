// Stand-in for Minecraft's DamageType: a kind of damage, named by its key.
package net.minecraft;

public final class class_8110 {
    private class_8110() {
    }
}
