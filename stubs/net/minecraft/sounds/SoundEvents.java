// Stand-in for the host's SoundEvents: only what the mod uses.
package net.minecraft.sounds;

public class SoundEvents {
}
