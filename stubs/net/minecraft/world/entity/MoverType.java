// Stand-in for the host's MoverType: what moves an entity; the stand-in moves every kind alike.
package net.minecraft.world.entity;

public enum MoverType {
    /**
     * Only SELF; the real enum also has PLAYER, PISTON, SHULKER_BOX and SHULKER.
     */
    SELF
}
