// Stand-in for the host's SoundInstance: only what the mod uses.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {

    default boolean canPlaySound() {
        return true;
    }

    default boolean canStartSilent() {
        return false;
    }

    public enum Attenuation {
        NONE, LINEAR;
    }
}
