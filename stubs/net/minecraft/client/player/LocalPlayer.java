// Stand-in for the host's LocalPlayer: the client's own player, made by the host with new LocalPlayer(level, profile).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.sounds.SoundEvent;

public class LocalPlayer extends AbstractClientPlayer {

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
    }
}
