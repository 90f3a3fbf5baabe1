// Stand-in for the host's MusicManager: only what the mod uses.
package net.minecraft.client.sounds;

public class MusicManager {
}
