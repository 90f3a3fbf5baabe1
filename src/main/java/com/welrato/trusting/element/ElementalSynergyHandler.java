/*
 * Tracks elemental primer marks on living entities and turns a hit of a second, different element
 * into a named combo effect. trackPrimer writes an absolute expiry game tick into the entity's
 * persistent NBT and mirrors the latest primer into a static UUID-keyed map, which tickPrimedMobs
 * walks to draw orbiting particles and to drop expired, unloaded or dead entries.
 * processElementalHit is the main entry: outside a short lockout it looks for an active primer
 * that pairs with the attacking element, resolves the pair to a combo key, runs that trigger,
 * rewards a player caster and usually re-primes with the attacking element. detonateAllSynergies
 * and tryConvergenceBurst fire effects directly, the latter gated by a per-target cooldown map.
 */
package com.welrato.trusting.element;

import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.entity.npc.AbstractStoryNpc;
import com.welrato.trusting.entity.npc.TrainingDummyEntity;
import com.welrato.trusting.registry.ModDamageTypes;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Static-only holder; the private constructor blocks instances, and all state lives in the two
 * static maps and in each entity's persistent NBT.
 */
public final class ElementalSynergyHandler {
    /**
     * At the standard 20 game ticks per second this is six seconds of primer life.
     */
    public static final long PRIMER_DURATION_TICKS = 120L;
    /**
     * These tags hold an absolute game tick, not a remaining count, and the is* checks treat the
     * state as active while that tick is at or after the current game time.
     */
    public static final String TAG_UPLIFTED_UNTIL = "ashes:uplifted_until";
    public static final String TAG_CHARGED_UNTIL = "ashes:charged_until";
    public static final String TAG_VULNERABLE_UNTIL = "ashes:vulnerable_until";
    /**
     * Read and written only inside processElementalHit to space out combo triggers on one target.
     */
    private static final String TAG_COMBO_LOCKOUT_UNTIL = "ashes:combo_lockout_until";

    /**
     * The dimension key is kept so tickPrimedMobs can find the right ServerLevel again;
     * expiresAtTick equals the tick written into the matching NBT tag.
     */
    private record PrimerRecord(ResourceKey<Level> dimension, UUID entityId, ElementType primer, long expiresAtTick) {}

    /**
     * Holds one record per entity, so a newer primer replaces the older record even when the NBT
     * still carries several primers (for example earthen and uplifted at once); particles show
     * only the latest.
     */
    private static final Map<UUID, PrimerRecord> PRIMED_ENTITIES = new ConcurrentHashMap<>();
    /**
     * Maps target UUID to the game tick of its last convergence burst.
     */
    private static final Map<UUID, Long> CONVERGENCE_COOLDOWN = new ConcurrentHashMap<>();

    private ElementalSynergyHandler() {}

    /**
     * Rejects dead targets and non-castable elements, then stamps the primer tag and registers the
     * record; calling it again with the same element refreshes the expiry.
     */
    public static void trackPrimer(LivingEntity target, ServerLevel level, ElementType primer, long durationTicks) {
        if (target == null || !target.isAlive() || primer == null || !primer.isCastable()) {
            return;
        }
        // For example, at game time 1000 with the default duration the primer lasts through tick
        // 1120.
        long expiresAt = level.getGameTime() + durationTicks;
        CompoundTag tag = target.getPersistentData();
        switch (primer) {
            case FIRE -> {
                // A target standing in water cannot be set burning: nothing is written and no
                // record is made.
                if (target.isInWater()) {
                    return;
                }
                // Burning and wet exclude each other, so each of FIRE and WATER removes the
                // other's tag, and WATER also puts out real fire.
                tag.remove("ashes:wet_until");
                tag.putLong("ashes:burning_until", expiresAt);
            }
            case WATER -> {
                target.clearFire();
                tag.remove("ashes:burning_until");
                tag.putLong("ashes:wet_until", expiresAt);
            }
            case EARTH -> tag.putLong("ashes:earthen_until", expiresAt);
            case AIR -> tag.putLong(TAG_UPLIFTED_UNTIL, expiresAt);
            case SKY -> tag.putLong(TAG_CHARGED_UNTIL, expiresAt);
            // Any element outside these five returns here, before the map put, so no record exists
            // for it.
            default -> {
                return;
            }
        }
        // Overwrites any earlier record for this UUID, keeping the map at the most recent primer
        // only.
        PRIMED_ENTITIES.put(target.getUUID(), new PrimerRecord(level.dimension(), target.getUUID(), primer, expiresAt));
    }

    /**
     * Removes all five primer tags and the record; the vulnerable and lockout tags are left alone.
     */
    public static void clearAllPrimers(LivingEntity target) {
        if (target == null) {
            return;
        }
        CompoundTag tag = target.getPersistentData();
        tag.remove("ashes:burning_until");
        tag.remove("ashes:wet_until");
        tag.remove("ashes:earthen_until");
        tag.remove(TAG_UPLIFTED_UNTIL);
        tag.remove(TAG_CHARGED_UNTIL);
        PRIMED_ENTITIES.remove(target.getUUID());
    }

    /**
     * Removes one primer tag, but drops the map record only when it tracks that same element, so
     * clearing FIRE on an entity whose latest record is AIR keeps the AIR particles going.
     */
    public static void clearPrimer(LivingEntity target, ElementType primer) {
        if (target == null || primer == null) {
            return;
        }
        CompoundTag tag = target.getPersistentData();
        switch (primer) {
            case FIRE -> tag.remove("ashes:burning_until");
            case WATER -> tag.remove("ashes:wet_until");
            case EARTH -> tag.remove("ashes:earthen_until");
            case AIR -> tag.remove(TAG_UPLIFTED_UNTIL);
            case SKY -> tag.remove(TAG_CHARGED_UNTIL);
            default -> { }
        }
        PrimerRecord existing = PRIMED_ENTITIES.get(target.getUUID());
        if (existing != null && existing.primer() == primer) {
            PRIMED_ENTITIES.remove(target.getUUID());
        }
    }

    /**
     * Dead or null entities always read as not uplifted; a missing tag reads as zero through
     * getLong.
     */
    public static boolean isUplifted(LivingEntity entity, ServerLevel level) {
        return entity != null && entity.isAlive()
                && entity.getPersistentData().getLong(TAG_UPLIFTED_UNTIL) >= level.getGameTime();
    }

    public static boolean isCharged(LivingEntity entity, ServerLevel level) {
        return entity != null && entity.isAlive()
                && entity.getPersistentData().getLong(TAG_CHARGED_UNTIL) >= level.getGameTime();
    }

    public static boolean isVulnerable(LivingEntity entity, ServerLevel level) {
        return entity != null && entity.isAlive()
                && entity.getPersistentData().getLong(TAG_VULNERABLE_UNTIL) >= level.getGameTime();
    }

    /**
     * Draws primer particles and prunes the map; it does nothing useful unless called once per
     * server tick. Removal goes through the iterator, which ConcurrentHashMap allows while other
     * threads may still add records.
     */
    public static void tickPrimedMobs(MinecraftServer server) {
        if (server == null || PRIMED_ENTITIES.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<UUID, PrimerRecord>> it = PRIMED_ENTITIES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, PrimerRecord> entry = it.next();
            PrimerRecord record = entry.getValue();
            // A dimension that is not loaded yields a null level, and the record is dropped.
            ServerLevel level = server.getLevel(record.dimension());
            // The strict greater-than keeps the entry alive through its expiry tick, matching the
            // at-or-after checks in isUplifted and the others.
            if (level == null || level.getGameTime() > record.expiresAtTick()) {
                it.remove();
                continue;
            }
            // An entity that is not loaded in that level comes back null and fails the instanceof
            // test, so its record is dropped too.
            Entity entity = level.getEntity(record.entityId());
            if (!(entity instanceof LivingEntity living) || !living.isAlive()) {
                it.remove();
                continue;
            }
            // Only emit every fourth tick, staggered per entity
            if ((level.getGameTime() + Math.abs(living.getId())) % 4L != 0L) {
                continue;
            }
            // The angle advances 0.28 radians per tick, so between emissions four ticks apart the
            // particle steps about 1.12 radians around the body; the id term offsets each entity's
            // phase.
            double angle = level.getGameTime() * 0.28 + living.getId() * 0.7;
            // Radius is 72% of hitbox width but never below 0.55 blocks; a width of 1.0 gives
            // 0.72.
            double radius = Math.max(0.55, living.getBbWidth() * 0.72);
            double px = living.getX() + Math.cos(angle) * radius;
            double pz = living.getZ() + Math.sin(angle) * radius;
            double py = living.getY() + living.getBbHeight() * 0.65;
            ParticleOptions particle = switch (record.primer()) {
                case FIRE -> ParticleTypes.FLAME;
                case WATER -> ParticleTypes.FALLING_WATER;
                case EARTH -> new BlockParticleOption(ParticleTypes.BLOCK, Blocks.COBBLESTONE.defaultBlockState());
                case AIR -> ParticleTypes.CLOUD;
                case SKY -> ParticleTypes.ELECTRIC_SPARK;
                default -> ParticleTypes.CRIT;
            };
            // One particle per emission, with small spread, placed at 65% of body height on the
            // orbit.
            level.sendParticles(particle, px, py, pz, 1, 0.04, 0.06, 0.04, 0.01);
        }
    }

    /**
     * baseDamage scales each combo's bonus damage, and allowChain only matters for the electro
     * combo.
     */
    public static void processElementalHit(ServerLevel level, LivingEntity target, @Nullable Entity caster,
            ElementType attackingElement, float baseDamage, boolean allowChain) {
        if (target == null || !target.isAlive() || attackingElement == null || !attackingElement.isCastable()) {
            return;
        }
        long now = level.getGameTime();
        // A missing lockout tag reads as zero, so a fresh target is always combo-ready.
        boolean comboReady = target.getPersistentData().getLong(TAG_COMBO_LOCKOUT_UNTIL) <= now;
        // During lockout no primer is looked up, and the hit simply primes (or re-primes) the
        // target with its own element.
        ElementType existingPrimer = comboReady ? findTriggerablePrimer(target, level, attackingElement) : null;
        if (existingPrimer == null) {
            // A hit that finds no pairing primer, including a repeat of the same element, just
            // sets or refreshes that element's primer.
            trackPrimer(target, level, attackingElement, PRIMER_DURATION_TICKS);
            return;
        }

        // Short lockout so a single volley can't chain several combos at once
        target.getPersistentData().putLong(TAG_COMBO_LOCKOUT_UNTIL, now + 5L);
        // Only a ServerPlayer caster receives focus refunds and the callout message; other casters
        // still deal combo damage.
        ServerPlayer playerCaster = caster instanceof ServerPlayer sp ? sp : null;
        boolean skipReapply = false;

        // Every pair findTriggerablePrimer can return maps to one of these named keys, so the
        // default branch is not reached from this call.
        switch (resolveComboKey(existingPrimer, attackingElement)) {
            case "firestorm" -> {
                clearPrimer(target, existingPrimer);
                triggerFirestorm(level, target, caster, baseDamage);
                awardComboRewards(playerCaster, "combo.ashes.callout.firestorm", ChatFormatting.GOLD, 10, false);
            }
            case "vaporize" -> {
                // Both tags are cleared because either of the two may have been the stored primer.
                clearPrimer(target, ElementType.FIRE);
                clearPrimer(target, ElementType.WATER);
                triggerVaporize(level, target, caster, baseDamage);
                awardComboRewards(playerCaster, "combo.ashes.callout.vaporize", ChatFormatting.AQUA, 10, false);
                // Vaporize is the one combo that leaves neither element behind, so the attacking
                // element is not re-applied.
                skipReapply = true;
            }
            case "magma" -> {
                clearPrimer(target, existingPrimer);
                triggerMagmaShatter(level, target, caster, baseDamage);
                awardComboRewards(playerCaster, "combo.ashes.callout.magma", ChatFormatting.RED, 10, false);
            }
            case "electro" -> {
                clearPrimer(target, existingPrimer);
                triggerElectroConduct(level, target, caster, baseDamage, allowChain);
                awardComboRewards(playerCaster, "combo.ashes.callout.electro", ChatFormatting.YELLOW, 10, false);
            }
            case "quagmire" -> {
                clearPrimer(target, existingPrimer);
                triggerQuagmireLock(level, target);
                awardComboRewards(playerCaster, "combo.ashes.callout.quagmire", ChatFormatting.DARK_GREEN, 10, false);
            }
            case "dust" -> {
                clearPrimer(target, existingPrimer);
                triggerDustStormRend(level, target, caster, baseDamage);
                awardComboRewards(playerCaster, "combo.ashes.callout.dust", ChatFormatting.GRAY, 10, false);
            }
            case "tempest" -> {
                clearPrimer(target, existingPrimer);
                triggerTempestSurge(level, target, caster, baseDamage);
                // Tempest is the only combo that also halves the caster's utility cooldown.
                awardComboRewards(playerCaster, "combo.ashes.callout.tempest", ChatFormatting.WHITE, 10, true);
            }
            case "apex" -> {
                clearPrimer(target, existingPrimer);
                triggerApexResonance(level, target, caster, baseDamage);
                // Apex refunds 15 focus where the others refund 10.
                awardComboRewards(playerCaster, "combo.ashes.callout.apex", ChatFormatting.LIGHT_PURPLE, 15, false);
            }
            default -> { }
        }
        // Re-priming sets up follow-ups: an AIR hit on a burning target fires firestorm and leaves
        // the target uplifted, so a SKY hit next resolves to tempest.
        if (!skipReapply) {
            trackPrimer(target, level, attackingElement, PRIMER_DURATION_TICKS);
        }
    }

    @Nullable
    private static ElementType findTriggerablePrimer(LivingEntity target, ServerLevel level, ElementType attacking) {
        if (attacking == ElementType.SKY) {
            if (ElementalReactionHandler.isWet(target, level)) {
                return ElementType.WATER;
            }
            if (isUplifted(target, level)) {
                return ElementType.AIR;
            }
            if (ElementalReactionHandler.isBurning(target, level)) {
                return ElementType.FIRE;
            }
            if (ElementalReactionHandler.isEarthen(target, level)) {
                return ElementType.EARTH;
            }
            return null;
        }
        if (attacking == ElementType.AIR) {
            if (ElementalReactionHandler.isBurning(target, level)) {
                return ElementType.FIRE;
            }
            if (ElementalReactionHandler.isEarthen(target, level)) {
                return ElementType.EARTH;
            }
            if (isCharged(target, level)) {
                return ElementType.SKY;
            }
            return null;
        }
        if (attacking == ElementType.EARTH) {
            if (ElementalReactionHandler.isWet(target, level)) {
                return ElementType.WATER;
            }
            if (ElementalReactionHandler.isBurning(target, level)) {
                return ElementType.FIRE;
            }
            if (isUplifted(target, level)) {
                return ElementType.AIR;
            }
            if (isCharged(target, level)) {
                return ElementType.SKY;
            }
            return null;
        }
        // WATER never checks uplifted and AIR never checks wet, so water and air form no combo.
        if (attacking == ElementType.WATER) {
            if (ElementalReactionHandler.isBurning(target, level)) {
                return ElementType.FIRE;
            }
            if (ElementalReactionHandler.isEarthen(target, level)) {
                return ElementType.EARTH;
            }
            if (isCharged(target, level)) {
                return ElementType.SKY;
            }
            return null;
        }
        if (attacking == ElementType.FIRE) {
            if (ElementalReactionHandler.isWet(target, level)) {
                return ElementType.WATER;
            }
            if (isUplifted(target, level)) {
                return ElementType.AIR;
            }
            if (ElementalReactionHandler.isEarthen(target, level)) {
                return ElementType.EARTH;
            }
            if (isCharged(target, level)) {
                return ElementType.SKY;
            }
            return null;
        }
        // Elements other than the five castable ones never trigger a combo.
        return null;
    }

    /**
     * Order-independent: each pair is tested both ways, and SKY with either FIRE or EARTH shares
     * the apex key.
     */
    private static String resolveComboKey(ElementType first, ElementType second) {
        if ((first == ElementType.FIRE && second == ElementType.AIR)
                || (first == ElementType.AIR && second == ElementType.FIRE)) {
            return "firestorm";
        }
        if ((first == ElementType.FIRE && second == ElementType.WATER)
                || (first == ElementType.WATER && second == ElementType.FIRE)) {
            return "vaporize";
        }
        if ((first == ElementType.FIRE && second == ElementType.EARTH)
                || (first == ElementType.EARTH && second == ElementType.FIRE)) {
            return "magma";
        }
        if ((first == ElementType.WATER && second == ElementType.SKY)
                || (first == ElementType.SKY && second == ElementType.WATER)) {
            return "electro";
        }
        if ((first == ElementType.WATER && second == ElementType.EARTH)
                || (first == ElementType.EARTH && second == ElementType.WATER)) {
            return "quagmire";
        }
        if ((first == ElementType.EARTH && second == ElementType.AIR)
                || (first == ElementType.AIR && second == ElementType.EARTH)) {
            return "dust";
        }
        if ((first == ElementType.AIR && second == ElementType.SKY)
                || (first == ElementType.SKY && second == ElementType.AIR)) {
            return "tempest";
        }
        if ((first == ElementType.SKY && (second == ElementType.FIRE || second == ElementType.EARTH))
                || (second == ElementType.SKY && (first == ElementType.FIRE || first == ElementType.EARTH))) {
            return "apex";
        }
        // The empty key falls to the do-nothing default in processElementalHit.
        return "";
    }

    /**
     * Loads the caster's campaign data, adds the focus refund, optionally halves the utility
     * cooldown, then marks the data dirty so it is saved and syncs it to the client before showing
     * the bold callout in the action bar.
     */
    private static void awardComboRewards(@Nullable ServerPlayer caster, String translationKey, ChatFormatting color,
            int focusRefund, boolean halveUtilityCooldown) {
        if (caster == null || caster.getServer() == null) {
            return;
        }
        CampaignSavedData savedData = CampaignSavedData.get(caster.getServer());
        PlayerCampaignData data = savedData.getOrCreatePlayerData(caster.getUUID());
        data.regenerateFocus(focusRefund);
        // The cooldown halved is that of the caster's active element, whatever element finished
        // the combo.
        if (halveUtilityCooldown && data.getActiveElement().isCastable()) {
            int curCd = data.getCooldown(data.getActiveElement(), ElementType.AbilitySlot.UTILITY);
            // Integer halving: 7 becomes 3; values of 1 or 0 are left as they are.
            if (curCd > 1) {
                data.setCooldown(data.getActiveElement(), ElementType.AbilitySlot.UTILITY, curCd / 2);
            }
        }
        savedData.setDirty();
        savedData.syncToPlayer(caster);
        caster.displayClientMessage(
                Component.translatable(translationKey).withStyle(color, ChatFormatting.BOLD), true);
    }

    /**
     * Public so it can be run outside the combo path. Bonus is 45% of baseDamage with a floor of
     * 4: base 6 gives 4.0, base 20 gives 9.0.
     */
    public static void triggerFirestorm(ServerLevel level, LivingEntity centerTarget, @Nullable Entity caster, float baseDamage) {
        float bonus = Math.max(4.0F, baseDamage * 0.45F);
        applyComboDamage(level, centerTarget, caster, bonus);
        // Training dummies and targets in water are never set alight, and existing fire is never
        // shortened below 100 ticks.
        if (!(centerTarget instanceof TrainingDummyEntity) && !centerTarget.isInWater()) {
            centerTarget.setRemainingFireTicks(Math.max(centerTarget.getRemainingFireTicks(), 100));
        }
        level.sendParticles(ParticleTypes.FLAME, centerTarget.getX(), centerTarget.getY() + 0.9, centerTarget.getZ(), 28, 0.65, 0.55, 0.65, 0.1);
        level.sendParticles(ParticleTypes.EXPLOSION, centerTarget.getX(), centerTarget.getY() + 1.0, centerTarget.getZ(), 2, 0.2, 0.2, 0.2, 0.0);
        level.playSound(null, centerTarget.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.95F, 1.25F);
        // Neighbours within 4.5 blocks of the hitbox catch fire; the centre target, caster, story
        // NPCs and anyone in water are filtered out.
        AABB spreadBox = centerTarget.getBoundingBox().inflate(4.5);
        for (LivingEntity other : level.getEntitiesOfClass(LivingEntity.class, spreadBox,
                e -> e != centerTarget && e != caster && e.isAlive() && !e.isInWater()
                        && !(e instanceof AbstractStoryNpc))) {
            // Each neighbour also gets a FIRE primer, which removes its wet tag, so it is ready
            // for its own follow-up combo.
            trackPrimer(other, level, ElementType.FIRE, PRIMER_DURATION_TICKS);
            if (!(other instanceof TrainingDummyEntity)) {
                other.setRemainingFireTicks(Math.max(other.getRemainingFireTicks(), 80));
            }
            // Splash is 65% of the centre bonus with a floor of 3; a bonus of 9.0 gives 5.85.
            applyComboDamage(level, other, caster, Math.max(3.0F, bonus * 0.65F));
            level.sendParticles(ParticleTypes.FLAME, other.getX(), other.getY() + 0.8, other.getZ(), 14, 0.35, 0.4, 0.35, 0.06);
        }
    }

    /**
     * Puts out fire, deals 50% of baseDamage (floor 4) and pushes everything in 3.5 blocks
     * outward.
     */
    private static void triggerVaporize(ServerLevel level, LivingEntity target, @Nullable Entity caster, float baseDamage) {
        target.clearFire();
        float steamBonus = Math.max(4.0F, baseDamage * 0.5F);
        applyComboDamage(level, target, caster, steamBonus);
        AABB blastBox = target.getBoundingBox().inflate(3.5);
        // The filter leaves the target itself in the list; its offset from itself is zero, so it
        // takes the fallback direction.
        for (LivingEntity foe : level.getEntitiesOfClass(LivingEntity.class, blastBox,
                e -> e != caster && e.isAlive() && !(e instanceof AbstractStoryNpc))) {
            Vec3 away = foe.position().subtract(target.position());
            Vec3 horiz = new Vec3(away.x, 0.0, away.z);
            // Offsets under 0.01 blocks horizontally (squared length 1e-4) cannot be normalized
            // reliably, so the push goes along +Z instead.
            Vec3 dir = horiz.lengthSqr() > 1.0E-4 ? horiz.normalize() : new Vec3(0.0, 0.0, 1.0);
            foe.push(dir.x * 0.85, 0.32, dir.z * 0.85);
            // Marking hurtMarked makes the server send the changed velocity to clients.
            foe.hurtMarked = true;
        }
        level.sendParticles(ParticleTypes.CLOUD, target.getX(), target.getY() + 1.0, target.getZ(), 30, 0.75, 0.55, 0.75, 0.09);
        level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, target.getX(), target.getY() + 1.0, target.getZ(), 14, 0.5, 0.4, 0.5, 0.04);
        level.playSound(null, target.blockPosition(), SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 1.0F, 0.9F);
    }

    /**
     * Deals 45% of baseDamage with a floor of 4.5 and applies Slowness II (amplifier 1) for 40
     * ticks.
     */
    private static void triggerMagmaShatter(ServerLevel level, LivingEntity target, @Nullable Entity caster, float baseDamage) {
        float thermalBonus = Math.max(4.5F, baseDamage * 0.45F);
        applyComboDamage(level, target, caster, thermalBonus);
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
        level.sendParticles(ParticleTypes.LAVA, target.getX(), target.getY() + 0.9, target.getZ(), 20, 0.45, 0.45, 0.45, 0.08);
        level.sendParticles(ParticleTypes.FLAME, target.getX(), target.getY() + 0.8, target.getZ(), 14, 0.4, 0.4, 0.4, 0.05);
        level.playSound(null, target.blockPosition(), SoundEvents.LAVA_POP, SoundSource.PLAYERS, 1.0F, 0.8F);
    }

    /**
     * Chain targets are picked before any damage is dealt: living entities within 6 blocks that
     * are wet or charged, sorted by squared distance to the primary, nearest three kept.
     */
    private static void triggerElectroConduct(ServerLevel level, LivingEntity primary, @Nullable Entity caster,
            float baseDamage, boolean allowChain) {
        List<LivingEntity> chainTargets = allowChain
                ? level.getEntitiesOfClass(LivingEntity.class, primary.getBoundingBox().inflate(6.0),
                        e -> e != primary && e != caster && e.isAlive() && !(e instanceof AbstractStoryNpc)
                                && (ElementalReactionHandler.isWet(e, level) || isCharged(e, level)))
                        .stream()
                        .sorted(Comparator.comparingDouble(primary::distanceToSqr))
                        .limit(3)
                        .toList()
                : List.of();
        // Primary takes 40% of baseDamage (floor 3.5) while each chained target takes 50% (floor
        // 3.5); base 10 gives 4.0 and 5.0.
        float bonus = Math.max(3.5F, baseDamage * 0.4F);
        applyComboDamage(level, primary, caster, bonus);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, primary.getX(), primary.getY() + 1.0, primary.getZ(), 22, 0.4, 0.45, 0.4, 0.08);
        level.playSound(null, primary.blockPosition(), SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 0.85F, 1.4F);
        // Arcs start at 55% of the primary's height and end at the same height on each chained
        // target.
        Vec3 from = primary.position().add(0.0, primary.getBbHeight() * 0.55, 0.0);
        for (LivingEntity chained : chainTargets) {
            // Only the wet primer is removed from chained targets; a charged one keeps its charge.
            clearPrimer(chained, ElementType.WATER);
            applyComboDamage(level, chained, caster, Math.max(3.5F, baseDamage * 0.5F));
            Vec3 to = chained.position().add(0.0, chained.getBbHeight() * 0.55, 0.0);
            spawnParticleArc(level, from, to, ParticleTypes.ELECTRIC_SPARK);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, to.x, to.y, to.z, 16, 0.3, 0.35, 0.3, 0.07);
        }
    }

    private static void triggerQuagmireLock(ServerLevel level, LivingEntity target) {
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 3));
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 80, 0));
        target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 80, 1));
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.MUD.defaultBlockState()),
                target.getX(), target.getY() + 0.8, target.getZ(), 24, 0.45, 0.45, 0.45, 0.08);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DIRT.defaultBlockState()),
                target.getX(), target.getY() + 0.5, target.getZ(), 12, 0.4, 0.3, 0.4, 0.06);
        level.playSound(null, target.blockPosition(), SoundEvents.MUD_BREAK, SoundSource.BLOCKS, 1.0F, 0.75F);
    }

    /**
     * Deals 35% of baseDamage (floor 3), marks the target vulnerable for 60 ticks through the tag
     * isVulnerable reads, and throws it upward.
     */
    private static void triggerDustStormRend(ServerLevel level, LivingEntity target, @Nullable Entity caster, float baseDamage) {
        applyComboDamage(level, target, caster, Math.max(3.0F, baseDamage * 0.35F));
        target.getPersistentData().putLong(TAG_VULNERABLE_UNTIL, level.getGameTime() + 60L);
        target.push(0.0, 0.68, 0.0);
        target.hurtMarked = true;
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.SANDSTONE.defaultBlockState()),
                target.getX(), target.getY() + 0.9, target.getZ(), 24, 0.6, 0.6, 0.6, 0.14);
        level.sendParticles(ParticleTypes.CLOUD, target.getX(), target.getY() + 1.0, target.getZ(), 18, 0.55, 0.5, 0.55, 0.08);
        level.playSound(null, target.blockPosition(), SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), SoundSource.PLAYERS, 0.9F, 0.8F);
    }

    /**
     * The target is not excluded from the box, so it takes surgeDmg once through the loop rather
     * than from a separate hit.
     */
    private static void triggerTempestSurge(ServerLevel level, LivingEntity target, @Nullable Entity caster, float baseDamage) {
        float surgeDmg = Math.max(3.5F, baseDamage * 0.35F);
        AABB cycloneBox = target.getBoundingBox().inflate(4.5);
        for (LivingEntity foe : level.getEntitiesOfClass(LivingEntity.class, cycloneBox,
                e -> e != caster && e.isAlive() && !(e instanceof AbstractStoryNpc))) {
            applyComboDamage(level, foe, caster, surgeDmg);
            foe.push(0.0, 0.55, 0.0);
            foe.hurtMarked = true;
        }
        level.sendParticles(ParticleTypes.CLOUD, target.getX(), target.getY() + 1.2, target.getZ(), 26, 0.9, 0.7, 0.9, 0.12);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(), target.getY() + 1.2, target.getZ(), 20, 0.85, 0.7, 0.85, 0.09);
        level.playSound(null, target.blockPosition(), SoundEvents.BREEZE_JUMP, SoundSource.PLAYERS, 1.0F, 1.25F);
    }

    /**
     * The lightning bolt is visual only, so it adds no damage or fire of its own; create may
     * return null, in which case only the particles and sounds play.
     */
    private static void triggerApexResonance(ServerLevel level, LivingEntity target, @Nullable Entity caster, float baseDamage) {
        float apexDmg = Math.max(5.5F, baseDamage * 0.55F);
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        if (bolt != null) {
            bolt.moveTo(target.position());
            bolt.setVisualOnly(true);
            level.addFreshEntity(bolt);
        }
        // With exact 0.75 steps this runs 14 times (y = 0 to 9.75), drawing a 28-particle column.
        for (double y = 0.0; y <= 10.0; y += 0.75) {
            level.sendParticles(ParticleTypes.END_ROD, target.getX(), target.getY() + y, target.getZ(), 2, 0.25, 0.1, 0.25, 0.02);
        }
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(), target.getY() + 1.1, target.getZ(), 28, 0.7, 0.6, 0.7, 0.12);
        AABB blastBox = target.getBoundingBox().inflate(4.0);
        for (LivingEntity foe : level.getEntitiesOfClass(LivingEntity.class, blastBox,
                e -> e != caster && e.isAlive() && !(e instanceof AbstractStoryNpc))) {
            // The struck target takes the full amount and others 70%: base 20 gives 11.0 and 7.7.
            applyComboDamage(level, foe, caster, foe == target ? apexDmg : apexDmg * 0.7F);
            foe.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
            foe.push(0.0, 0.45, 0.0);
            foe.hurtMarked = true;
        }
        BlockPos bp = target.blockPosition();
        level.playSound(null, bp, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.95F, 1.45F);
        level.playSound(null, bp, SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 0.85F, 1.25F);
    }

    /**
     * Fires every combo except vaporize on one target in a fixed order, with no lockout, no
     * rewards and no re-priming of the target; primers are cleared first.
     */
    public static void detonateAllSynergies(ServerLevel level, LivingEntity target, @Nullable Entity caster, float baseDamage) {
        if (target == null || !target.isAlive() || target instanceof AbstractStoryNpc) {
            return;
        }
        clearAllPrimers(target);
        triggerFirestorm(level, target, caster, baseDamage);
        triggerMagmaShatter(level, target, caster, baseDamage);
        // Chaining is always allowed here, whatever the original hit permitted.
        triggerElectroConduct(level, target, caster, baseDamage, true);
        triggerQuagmireLock(level, target);
        triggerDustStormRend(level, target, caster, baseDamage);
        triggerTempestSurge(level, target, caster, baseDamage);
        triggerApexResonance(level, target, caster, baseDamage);
    }

    /**
     * Only burning, wet, earthen or uplifted count as primed here; a target that is only charged
     * gets no burst.
     */
    public static void tryConvergenceBurst(ServerLevel level, LivingEntity target, @Nullable Entity caster, float damage) {
        if (target == null || !target.isAlive() || target instanceof AbstractStoryNpc) {
            return;
        }
        long now = level.getGameTime();
        Long last = CONVERGENCE_COOLDOWN.get(target.getUUID());
        // A burst is blocked while fewer than the cooldown's ticks have passed since the last one
        // on this target.
        if (last != null && now - last < SkyElementMath.CROWN_CONVERGENCE_COOLDOWN_TICKS) {
            return;
        }
        boolean primed = ElementalReactionHandler.isBurning(target, level)
                || ElementalReactionHandler.isWet(target, level)
                || ElementalReactionHandler.isEarthen(target, level)
                || isUplifted(target, level);
        if (!primed) {
            return;
        }
        // The timestamp is stored before any damage, so the cooldown holds even if the hurt calls
        // below fail.
        CONVERGENCE_COOLDOWN.put(target.getUUID(), now);
        // Bonus is 35% of the incoming damage with a floor of 4.
        float bonus = Math.max(4.0F, damage * 0.35F);
        if (caster instanceof ServerPlayer sp) {
            target.hurt(ModDamageTypes.source(level, ModDamageTypes.SOVEREIGN_THUNDER, sp), bonus);
        } else {
            target.hurt(level.damageSources().magic(), bonus);
        }
        AABB box = target.getBoundingBox().inflate(SkyElementMath.CROWN_CONVERGENCE_SPLASH_RADIUS);
        for (LivingEntity other : level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e != target && e != caster && e.isAlive() && !(e instanceof AbstractStoryNpc))) {
            // Splash damage at half the bonus only happens for a player caster; other casters hit
            // just the target.
            if (caster instanceof ServerPlayer sp) {
                ElementalHitUtil.hurt(level, other,
                        ModDamageTypes.source(level, ModDamageTypes.SOVEREIGN_THUNDER, sp), bonus * 0.5F);
            }
        }
        // Clears the four primers that qualify a burst and leaves a SKY charge in place.
        clearPrimer(target, ElementType.FIRE);
        clearPrimer(target, ElementType.WATER);
        clearPrimer(target, ElementType.EARTH);
        clearPrimer(target, ElementType.AIR);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(), target.getY() + 1.0, target.getZ(), 18, 0.45, 0.5, 0.45, 0.08);
        level.sendParticles(ParticleTypes.END_ROD, target.getX(), target.getY() + 1.2, target.getZ(), 12, 0.35, 0.4, 0.35, 0.04);
        level.playSound(null, target.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0F, 1.75F);
        if (caster instanceof ServerPlayer sp && sp.getServer() != null) {
            CampaignSavedData savedData = CampaignSavedData.get(sp.getServer());
            PlayerCampaignData data = savedData.getOrCreatePlayerData(sp.getUUID());
            // The focus refund comes from SkyElementMath using the target's entity id.
            int refund = SkyElementMath.convergenceEnergyRefund(target.getId());
            data.regenerateFocus(refund);
            savedData.setDirty();
            savedData.syncToPlayer(sp);
        }
    }

    /**
     * Training dummies take no combo damage at all.
     */
    private static void applyComboDamage(ServerLevel level, LivingEntity target, @Nullable Entity caster, float amount) {
        if (target instanceof TrainingDummyEntity) {
            return;
        }
        // Bypass hit invulnerability for the combo hit, then restore a capped window
        int savedInvuln = target.invulnerableTime;
        target.invulnerableTime = 0;
        target.hurt(level.damageSources().indirectMagic(caster, caster), amount);
        // The restored window is the old one capped at 10, not whatever hurt itself set: a saved
        // 18 becomes 10 and a saved 4 stays 4.
        target.invulnerableTime = Math.min(savedInvuln, 10);
    }

    /**
     * Places 11 evenly spaced points from start to end, lifted by sin(t·π)·0.35 so the arc peaks
     * 0.35 blocks up at the midpoint and meets both ends exactly.
     */
    private static void spawnParticleArc(ServerLevel level, Vec3 from, Vec3 to, ParticleOptions particle) {
        int steps = 10;
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            double x = Mth.lerp(t, from.x, to.x);
            double y = Mth.lerp(t, from.y, to.y) + Math.sin(t * Math.PI) * 0.35;
            double z = Mth.lerp(t, from.z, to.z);
            level.sendParticles(particle, x, y, z, 2, 0.04, 0.04, 0.04, 0.01);
        }
    }
}
