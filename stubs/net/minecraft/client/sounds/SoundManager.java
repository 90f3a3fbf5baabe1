// Stand-in for the host's SoundManager: only what the mod uses.
package net.minecraft.client.sounds;

public class SoundManager {
}
