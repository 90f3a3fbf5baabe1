// Stand-in for the host's SoundInstance: only what the mod uses.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {

    public enum Attenuation {
        NONE, LINEAR;
    }
}
