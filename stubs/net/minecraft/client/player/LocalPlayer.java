// Stand-in for the host's LocalPlayer: the client's own player, made by the host with new LocalPlayer(level, profile).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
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
    private boolean syncedFlying, syncedShiftKeyDown, syncedSprinting;
    // Ticks left in which a second press of jump toggles flight.
    private int jumpTriggerTime;
    // The on-ground of the last tick, and a jump in mid-air that asks the server to start gliding.
    private boolean wasOnGround, askedToGlide;

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /**
     * Plays nothing, unlike Minecraft's, which plays the sound at the player.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) {
    }

    /**
     * The player's input from the held movement keys, as the game's keyboard input gives it; two presses of jump
     * within 7 ticks toggle flight when it may fly, and a jump in mid-air when not flying, gliding or in water asks
     * the server to start gliding. Flight ends when the player touches the ground. Its position follows the server's
     * player, so it does not travel.
     */
    @Override
    public void aiStep() {
        Options options = Minecraft.getInstance().options;
        // The values here are only -1, 0 or 1, while Minecraft scales them down while sneaking or
        // using an item.
        zza = (options.keyUp.isDown() ? 1 : 0) - (options.keyDown.isDown() ? 1 : 0);
        xxa = (options.keyLeft.isDown() ? 1 : 0) - (options.keyRight.isDown() ? 1 : 0);
        setShiftKeyDown(options.keyShift.isDown());
        // Sprinting here needs only the key and forward input; Minecraft also checks hunger, an
        // item in use and more.
        setSprinting(options.keySprint.isDown() && zza > 0);
        if (jumpTriggerTime > 0) {
            jumpTriggerTime--;
        }
        while (options.keyJump.consumeClick()) {
            if (getAbilities().mayfly && jumpTriggerTime > 0) {
                getAbilities().flying = !getAbilities().flying;
                jumpTriggerTime = 0;
            } else {
                jumpTriggerTime = 7;
                // Unlike Minecraft, the chest item is not checked here; the server's
                // tryToStartFallFlying alone decides.
                if (!onGround() && !getAbilities().flying && !isFallFlying() && !isInWater()) {
                    askedToGlide = true;
                }
            }
        }
        if (getAbilities().flying && !isSpectator() && onGround() && !wasOnGround) {
            getAbilities().flying = false;
        }
        wasOnGround = onGround();
    }

    /**
     * The connection's part for the client's own player, at the start of each client tick. Motion, rotation and
     * flight that the client gave its player since the last sync go to the server's player, as the game's movement
     * and abilities packets do; otherwise they follow it. A change of sneaking or sprinting and a jump that asks to
     * glide go to it as the game's player commands do. A motion that the server marked (hurtMarked, which the game
     * sends as a motion packet) wins over the client's. Position, on-ground, a glide, the other abilities,
     * experience, inventory and worn armour always follow it.
     */
    public void followServer(Player from) {
        Vec3 motion = getDeltaMovement();
        float yRot = getYRot(), xRot = getXRot();
        boolean flying = getAbilities().flying;
        boolean moved = !from.hurtMarked && !motion.equals(syncedMotion), turned = yRot != syncedYRot || xRot != syncedXRot;
        boolean toggled = flying != syncedFlying;
        boolean shiftKeyDown = isShiftKeyDown(), sprinting = isSprinting(), glide = askedToGlide;
        boolean sneaked = shiftKeyDown != syncedShiftKeyDown, sprinted = sprinting != syncedSprinting;
        from.hurtMarked = false;
        askedToGlide = false;
        if (moved || turned || toggled || sneaked || sprinted || glide) {
            from.getServer().execute(() -> {
                if (moved) {
                    from.setDeltaMovement(motion);
                }
                if (turned) {
                    from.setYRot(yRot);
                    from.setXRot(xRot);
                }
                if (toggled) {
                    from.getAbilities().flying = flying;
                }
                if (sneaked) {
                    from.setShiftKeyDown(shiftKeyDown);
                }
                if (sprinted) {
                    from.setSprinting(sprinting);
                }
                if (glide) {
                    from.tryToStartFallFlying();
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
        setOnGround(from.onGround());
        setFallFlying(from.isFallFlying());
        if (!toggled) {
            getAbilities().flying = from.getAbilities().flying;
        }
        syncedFlying = getAbilities().flying;
        syncedShiftKeyDown = shiftKeyDown;
        syncedSprinting = sprinting;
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
