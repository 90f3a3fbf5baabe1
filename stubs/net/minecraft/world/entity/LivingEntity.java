// Stand-in for the host's LivingEntity: only what the mod uses.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float lastHurt;
    protected boolean dead;
    private boolean fallFlying;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    protected Player lastHurtByPlayer;
    public int deathTime;
    public int hurtTime;
    public int hurtDuration = 10;
    public float yBodyRot;
    public float yHeadRot;
    public float yBodyRotO, yHeadRotO, xxa, zza;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS);
    }

    /**
     * The attributes' base values, the stack in each equipment slot (in the slots' order), health and the active
     * effects. Health is read after the attributes and the equipment, so it is kept up to the maximum they give.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Equipment is saved here in one Equipment list, while Minecraft leaves equipment to
        // subclasses under other keys and also saves the hurt and death timers and fall flying,
        // which this stub does not.
        tag.put("attributes", attributes.save());
        ListTag equipment = new ListTag();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            equipment.add(getItemBySlot(slot).saveOptional(level().registryAccess()));
        }
        tag.put("Equipment", equipment);
        tag.putFloat("Health", health);
        ListTag effects = new ListTag();
        for (MobEffectInstance effect : activeEffects.values()) {
            CompoundTag e = new CompoundTag();
            e.putString("id", effect.getEffect().unwrapKey().orElseThrow().location().toString());
            e.putInt("amplifier", effect.getAmplifier());
            e.putInt("duration", effect.getDuration());
            e.putBoolean("ambient", effect.isAmbient());
            e.putBoolean("show_particles", effect.isVisible());
            e.putBoolean("show_icon", effect.showIcon());
            effects.add(e);
        }
        tag.put("active_effects", effects);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        attributes.load(tag.getList("attributes", Tag.TAG_COMPOUND));
        ListTag equipment = tag.getList("Equipment", Tag.TAG_COMPOUND);
        for (int i = 0; i < equipment.size(); i++) {
            setItemSlot(EquipmentSlot.values()[i], ItemStack.parseOptional(level().registryAccess(), equipment.getCompound(i)));
        }
        setHealth(tag.getFloat("Health"));
        for (Tag t : tag.getList("active_effects", Tag.TAG_COMPOUND)) {
            CompoundTag e = (CompoundTag) t;
            BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.parse(e.getString("id"))).ifPresent(effect ->
                    activeEffects.put(effect, new MobEffectInstance(effect, e.getInt("duration"), e.getInt("amplifier"),
                            e.getBoolean("ambient"), e.getBoolean("show_particles"), e.getBoolean("show_icon"))));
        }
    }

    @Override
    public void tick() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) {
            return;
        }
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        super.tick();
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (!level().isClientSide) {
            tickEffects();
        }
        if (isDeadOrDying()) {
            tickDeath();
        } else {
            aiStep();
        }
        updateUsingItem();
    }

    /** A glide ends on the ground, in water, when riding, or when the chest item is no longer wings. */
    public void aiStep() {
        if (fallFlying && (onGround() || isInWater() || isPassenger()
                || !(getItemBySlot(EquipmentSlot.CHEST).getItem() instanceof ElytraItem))) {
            fallFlying = false;
        }
        if (!isImmobile()) {
            if (!level().isClientSide) {
                serverAiStep();
            }
            travel();
        }
    }

    protected boolean isImmobile() {
        return isDeadOrDying();
    }

    protected void serverAiStep() {
    }

    /**
     * Applies gravity and motion, then drag. While fall flying the wings glide instead: they turn half of the motion
     * that crosses the look direction into motion along it, which holds a level glide up, and the air slows the motion
     * along the look by a tenth. While the descent is slower than half a block a tick, the fall distance stays at one.
     */
    protected void travel() {
        if (fallFlying) {
            // This glide is a simpler model than Minecraft's elytra flight, so its speeds will not
            // match.
            Vec3 look = getLookAngle();
            Vec3 m = getDeltaMovement().add(0, -getGravity(), 0);
            double along = m.dot(look);
            Vec3 across = m.subtract(look.scale(along));
            m = look.scale((along + across.length() * 0.5) * 0.9).add(across.scale(0.5));
            if (m.y > -0.5) {
                fallDistance = 1.0F;
            }
            setDeltaMovement(m);
            move(MoverType.SELF, m);
            return;
        }
        Vec3 m = getDeltaMovement();
        if (!onGround() || m.y > 0) {
            m = m.add(0, -getGravity(), 0);
        }
        move(MoverType.SELF, m);
        // The ground drag is fixed here and xxa and zza are never read, while Minecraft scales
        // drag by the block's friction, so ice slides further, and turns that input into motion.
        double drag = onGround() ? 0.546 : 0.91;
        Vec3 after = getDeltaMovement();
        setDeltaMovement(after.x * drag, onGround() ? 0 : m.y * 0.98, after.z * drag);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.08;
    }

    @Override
    protected void checkFallDamage(float distance) {
        causeFallDamage(distance, 1.0F, damageSources().fall());
    }

    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        LivingFallEvent event = new LivingFallEvent(this, distance, multiplier);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return false;
        }
        // The safe distance is a fixed 3 blocks here, while in Minecraft Jump Boost raises it.
        int damage = Mth.ceil((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        if (damage > 0) {
            hurt(source, damage);
            return true;
        }
        return false;
    }

    @Override
    protected void onBelowWorld() {
        hurt(damageSources().fellOutOfWorld(), 4.0F);
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide && !isRemoved()) {
            remove(RemovalReason.KILLED);
        }
    }

    // Health and damage

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Mth.clamp(health, 0.0F, getMaxHealth());
        if (this.health > 0.0F) {
            dead = false;
        }
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        if (getHealth() > 0.0F) {
            setHealth(getHealth() + amount);
        }
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isPushable() {
        return isAlive();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) {
            return false;
        }
        if (source.is(net.minecraft.tags.DamageTypeTags.IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
            return false;
        }
        // Every source is held back by the cooldown here, unlike Minecraft, where sources tagged
        // to bypass it are not.
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            hurtTime = hurtDuration;
            actuallyHurt(source, amount);
        }
        // No knockback is given here, unlike Minecraft, which pushes the entity away from the
        // attacker.
        if (source.getEntity() instanceof LivingEntity attacker) {
            setLastHurtByMob(attacker);
            if (attacker instanceof Player player) {
                setLastHurtByPlayer(player);
            }
        }
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event) || event.getAmount() <= 0) {
            return;
        }
        // Armour, the Resistance effect and absorption do not lower the damage in this stub,
        // unlike Minecraft.
        setHealth(getHealth() - event.getAmount());
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) {
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        dead = true;
        // Drops come only from dropCustomDeathLoot and dropEquipment here, whatever the game
        // rules, while Minecraft also rolls the loot table and drops experience.
        if (level() instanceof ServerLevel sl) {
            captureDrops = new java.util.ArrayList<>();
            dropCustomDeathLoot(sl, source, lastHurtByPlayer != null);
            dropEquipment();
            java.util.Collection<net.minecraft.world.entity.item.ItemEntity> drops = captureDrops;
            captureDrops = null;
            if (!MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingDropsEvent(this, source, drops, lastHurtByPlayer != null))) {
                drops.forEach(sl::addFreshEntity);
            }
        }
    }

    protected void dropEquipment() {
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }

    public void setLastHurtByPlayer(Player player) {
        this.lastHurtByPlayer = player;
    }

    public boolean canAttack(LivingEntity target) {
        return !(target instanceof Player p && (p.isCreative() || p.isSpectator())) && target.isAlive();
    }

    public int getArmorValue() {
        return Mth.floor(getAttributeValue(Attributes.ARMOR));
    }

    public boolean isFallFlying() {
        return fallFlying;
    }

    protected void setFallFlying(boolean fallFlying) {
        this.fallFlying = fallFlying;
    }

    protected SoundEvent getHurtSound(DamageSource source) {
        // Null here means no sound, unlike Minecraft, which falls back to the generic hurt and
        // death sounds.
        return null;
    }

    protected SoundEvent getDeathSound() {
        return null;
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
    }

    public float getAttackAnim(float partialTick) {
        return 0.0F;
    }

    // Attributes

    public AttributeMap getAttributes() {
        return attributes;
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    // Effects

    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        if (old == null || effect.getAmplifier() > old.getAmplifier()
                || effect.getAmplifier() == old.getAmplifier() && old.getDuration() >= 0
                && (effect.getDuration() < 0 || effect.getDuration() > old.getDuration())) {
            // A replaced effect is dropped outright and no Forge effect events fire, while
            // Minecraft keeps a weaker effect hidden under a stronger one and restores it when
            // that one ends.
            activeEffects.put(effect.getEffect(), effect);
            return true;
        }
        return false;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return activeEffects.remove(effect) != null;
    }

    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        return any;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    private void tickEffects() {
        // Only durations count down here, so Poison, Regeneration and other effects never act,
        // unlike Minecraft.
        activeEffects.values().removeIf(inst -> !inst.tickDownDuration());
    }

    // Equipment

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    /** Worn armour pieces give their item's attribute modifiers for that slot while worn. */
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        // Only the four armour slots and each item's default modifiers count here, while Minecraft
        // applies the stack's own modifiers for every slot, hands included.
        boolean armour = slot == EquipmentSlot.HEAD || slot == EquipmentSlot.CHEST || slot == EquipmentSlot.LEGS || slot == EquipmentSlot.FEET;
        if (armour) {
            applyArmourModifiers(slot, getItemBySlot(slot), false);
        }
        equipment.put(slot, stack);
        if (armour) {
            applyArmourModifiers(slot, stack, true);
        }
    }

    private void applyArmourModifiers(EquipmentSlot slot, ItemStack stack, boolean add) {
        for (net.minecraft.world.item.component.ItemAttributeModifiers.Entry e : stack.getItem().getDefaultAttributeModifiers().modifiers()) {
            AttributeInstance instance = getAttribute(e.attribute());
            if (e.slot() == EquipmentSlotGroup.bySlot(slot) && instance != null) {
                if (add) {
                    instance.addTransientModifier(e.modifier());
                } else {
                    instance.removeModifier(e.modifier().id());
                }
            }
        }
    }

    // Item use (for ItemUtils.startUsingInstantly)

    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemRemaining;

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && !isUsingItem()) {
            useItem = stack;
            useItemRemaining = stack.getItem().getUseDuration(stack, this);
        }
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    /** Runs onUseTick for the item in use each tick and finishUsingItem when its duration runs out. */
    protected void updateUsingItem() {
        if (!isUsingItem()) return;
        ItemStack stack = useItem;
        stack.getItem().onUseTick(level(), this, stack, useItemRemaining);
        if (--useItemRemaining <= 0) {
            useItem = ItemStack.EMPTY;
            stack.getItem().finishUsingItem(stack, level(), this);
        }
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }
}
