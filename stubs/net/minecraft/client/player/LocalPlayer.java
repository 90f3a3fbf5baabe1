// Stand-in for the host's LocalPlayer: the client's own player, made by the host with new LocalPlayer(level, profile).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends AbstractClientPlayer {
    // The motion and rotation last taken from or sent to the server: a change since then is the client's own.
    private Vec3 syncedMotion = Vec3.ZERO;
    private float syncedYRot, syncedXRot;

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
    }

    /**
     * The connection's part for the client's own player, at the start of each client tick. Motion and rotation that
     * the client gave its player since the last sync go to the server's player, as the game's movement packets do;
     * otherwise they follow it. Position, abilities, experience, inventory and worn armour always follow it.
     */
    public void followServer(Player from) {
        Vec3 motion = getDeltaMovement();
        float yRot = getYRot(), xRot = getXRot();
        boolean moved = !motion.equals(syncedMotion), turned = yRot != syncedYRot || xRot != syncedXRot;
        if (moved || turned) {
            from.getServer().execute(() -> {
                if (moved) {
                    from.setDeltaMovement(motion);
                }
                if (turned) {
                    from.setYRot(yRot);
                    from.setXRot(xRot);
                }
            });
        }
        if (!moved) {
            setDeltaMovement(from.getDeltaMovement());
        }
        if (!turned) {
            setYRot(from.getYRot());
            setXRot(from.getXRot());
        }
        syncedMotion = getDeltaMovement();
        syncedYRot = getYRot();
        syncedXRot = getXRot();
        setPos(from.getX(), from.getY(), from.getZ());
        getAbilities().flying = from.getAbilities().flying;
        getAbilities().mayfly = from.getAbilities().mayfly;
        getAbilities().instabuild = from.getAbilities().instabuild;
        getAbilities().invulnerable = from.getAbilities().invulnerable;
        experienceLevel = from.experienceLevel;
        // Worn armour through its slots, so its attribute modifiers apply; then the rest of the inventory.
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD}) {
            if (!ItemStack.matches(getItemBySlot(slot), from.getItemBySlot(slot))) {
                setItemSlot(slot, from.getItemBySlot(slot).copy());
            }
        }
        Inventory inventory = getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (!ItemStack.matches(inventory.getItem(i), from.getInventory().getItem(i))) {
                inventory.setItem(i, from.getInventory().getItem(i).copy());
            }
        }
        inventory.selected = from.getInventory().selected;
    }
}
