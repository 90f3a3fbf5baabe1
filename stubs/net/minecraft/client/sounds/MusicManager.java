// Stand-in for the host's MusicManager: plays nothing.
package net.minecraft.client.sounds;

public class MusicManager {

    public void stopPlaying() {
    }
}
