// Stand-in for the host's DeathMessageType: only what the mod uses.
package net.minecraft.world.damagesource;

public enum DeathMessageType {
    DEFAULT, FALL_VARIANTS, INTENTIONAL_GAME_DESIGN;
}
