// Stand-in for the host's AbstractTickableSoundInstance: only what the mod uses.
package net.minecraft.client.resources.sounds;

public abstract class AbstractTickableSoundInstance implements SoundInstance {
}
