// Stand-in for the host's SoundSource: only what the mod uses.
package net.minecraft.sounds;

public enum SoundSource {
    /**
     * Unlike Minecraft, constants carry no name string.
     */
    MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE;
}
