// Stand-in for the host's Player: only what the mod uses.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public int experienceLevel;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1);
    }

    @Override
    protected double getDefaultGravity() {
        return abilities.flying ? 0.0 : super.getDefaultGravity();
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Damage types that gamerules switch off (drowning, falling, fire, freezing) still hurt
        // here, unlike the game's player, which ignores them when the rule is off.
        return super.isInvulnerableTo(source) || abilities.invulnerable
                && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return !abilities.mayfly && super.causeFallDamage(distance, multiplier, source);
    }

    /**
     * The player's own file: what a living entity keeps (worn armour and the hands among its equipment), the main
     * inventory slot by slot, the selected slot, experience, abilities and food.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        ListTag items = new ListTag();
        // Only the main slots are written, by position, unlike the game's player, which writes
        // every compartment with a Slot byte on each stack.
        for (ItemStack stack : inventory.items) {
            items.add(stack.saveOptional(level().registryAccess()));
        }
        tag.put("Inventory", items);
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putInt("XpLevel", experienceLevel);
        CompoundTag abilitiesTag = new CompoundTag();
        abilitiesTag.putBoolean("invulnerable", abilities.invulnerable);
        abilitiesTag.putBoolean("flying", abilities.flying);
        abilitiesTag.putBoolean("mayfly", abilities.mayfly);
        abilitiesTag.putBoolean("instabuild", abilities.instabuild);
        tag.put("abilities", abilitiesTag);
        tag.putInt("foodLevel", foodData.getFoodLevel());
        tag.putFloat("foodSaturationLevel", foodData.getSaturationLevel());
    }

    /** The main inventory and the selected slot come first, so the equipment read after them lands where it was. */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        ListTag items = tag.getList("Inventory", Tag.TAG_COMPOUND);
        for (int slot = 0; slot < items.size() && slot < inventory.items.size(); slot++) {
            inventory.items.set(slot, ItemStack.parseOptional(level().registryAccess(), items.getCompound(slot)));
        }
        inventory.selected = tag.getInt("SelectedItemSlot");
        super.readAdditionalSaveData(tag);
        experienceLevel = tag.getInt("XpLevel");
        CompoundTag abilitiesTag = tag.getCompound("abilities");
        abilities.invulnerable = abilitiesTag.getBoolean("invulnerable");
        abilities.flying = abilitiesTag.getBoolean("flying");
        abilities.mayfly = abilitiesTag.getBoolean("mayfly");
        abilities.instabuild = abilitiesTag.getBoolean("instabuild");
        foodData.setFoodLevel(tag.getInt("foodLevel"));
        foodData.setSaturation(tag.getFloat("foodSaturationLevel"));
    }

    /** Ticks the inventory's items and the item cooldowns. */
    @Override
    public void tick() {
        super.tick();
        inventory.tick();
        cooldowns.tick();
    }

    /** A melee hit: Forge's AttackEntityEvent first (cancelling it stops the hit), then the attack damage; a hit lets the held item act on the target. */
    public void attack(net.minecraft.world.entity.Entity target) {
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.AttackEntityEvent(this, target))) {
            return;
        }
        // The hit uses flat attack damage only, with no cooldown scaling, critical hit, knockback
        // or sweep, unlike the game's player.
        if (target.hurt(damageSources().playerAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE))
                && target instanceof LivingEntity living && !getMainHandItem().isEmpty()) {
            getMainHandItem().getItem().hurtEnemy(getMainHandItem(), living, this);
        }
    }

    /** On death every inventory stack drops and its slot empties. */
    @Override
    protected void dropEquipment() {
        // Every stack drops, even when keepInventory is on, unlike the game's player.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.isEmpty()) {
                spawnAtLocation(stack);
                inventory.setItem(i, ItemStack.EMPTY);
            }
        }
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    public void displayClientMessage(Component message, boolean actionBar) {
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public void onUpdateAbilities() {
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    public void giveExperienceLevels(int levels) {
        experienceLevel = Math.max(0, experienceLevel + levels);
    }

    public boolean isCreative() {
        // Creative mode is read from instabuild here, while the game's Player leaves it to the
        // game mode of the server or client player.
        return abilities.instabuild;
    }

    @Override
    public boolean isSpectator() {
        // This is fixed at false, while the game's player reports spectator mode from its game
        // mode.
        return false;
    }

    /** The jump in mid-air that opens wings worn in the chest slot. */
    public boolean tryToStartFallFlying() {
        // Levitation and a worn-out elytra do not stop the glide here, unlike the game.
        if (!onGround() && !isFallFlying() && !isInWater()
                && getItemBySlot(EquipmentSlot.CHEST).getItem() instanceof net.minecraft.world.item.ElytraItem) {
            setFallFlying(true);
            return true;
        }
        return false;
    }

    public void stopFallFlying() {
        setFallFlying(false);
    }

    /** The held item is the selected hotbar stack; worn armour lives in the inventory's armour slots (feet, legs, chest, head). */
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        int armour = armourSlot(slot);
        // The off hand comes from the living entity's equipment, not from the inventory's off-hand
        // slot as in the game's player, and setItemSlot never writes that slot, so the two can
        // differ.
        return slot == EquipmentSlot.MAINHAND ? inventory.getItem(inventory.selected)
                : armour >= 0 ? inventory.armor.get(armour) : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            inventory.setItem(inventory.selected, stack);
        } else {
            super.setItemSlot(slot, stack);
            if (armourSlot(slot) >= 0) {
                inventory.armor.set(armourSlot(slot), stack);
            }
        }
    }

    private static int armourSlot(EquipmentSlot slot) {
        int i = slot.ordinal() - EquipmentSlot.FEET.ordinal();
        return i >= 0 && i < 4 ? i : -1;
    }
}
