/*
 * Implements a pedestal that, when a server player uses it, reads the island id from its block
 * entity and builds that island's seal spec. It then either reports which gates are unmet or
 * consumes a seal and summons the island's story boss. Both use callbacks route into one
 * server-side handler, while the client side only reports success. The handler reads campaign
 * progress from saved data keyed by the player's UUID and checks the survival, story, kill and
 * seal gates. On success it unlights the block, marks its block entity awakened, finds a standing
 * spot nearby, and starts the boss intro and the pre-fight dialogue.
 */
package com.welrato.trusting.block;

import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.dialogue.DialogueRegistry;
import com.welrato.trusting.entity.boss.AbstractElementalBoss;
import com.welrato.trusting.registry.ModEntities;
import com.welrato.trusting.registry.ModItems;
import com.welrato.trusting.registry.ModSounds;
import com.welrato.trusting.registry.ModTags;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class BossSealPedestalBlock extends Block implements EntityBlock {

    /**
     * Starts true, and a successful activation sets it false, so an unlit pedestal shows that its
     * seal has already been broken.
     */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    /**
     * Units are sixteenths of a block: a full base 4 high, a 12-wide column up to height 10, an
     * 8-wide cap up to 12, and four 2x2 corner posts rising to 15.
     */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(0, 0, 0, 16, 4, 16),
            Block.box(2, 4, 2, 14, 10, 14),
            Block.box(4, 10, 4, 12, 12, 12),
            Block.box(2, 10, 2, 4, 15, 4),
            Block.box(12, 10, 2, 14, 15, 4),
            Block.box(2, 10, 12, 4, 15, 14),
            Block.box(12, 10, 12, 14, 15, 14)
    );

    public BossSealPedestalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(LIT, true));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The same shape is returned for every state, so LIT does not change the outline.
        return SHAPE;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BossSealPedestalBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // The client reports success at once and leaves every check to the server, so nothing on
        // the client reads campaign data.
        if (level.isClientSide()) {
            return ItemInteractionResult.SUCCESS;
        }
        if (player instanceof ServerPlayer serverPlayer && level instanceof ServerLevel serverLevel) {
            handleActivate(serverLevel, pos, state, serverPlayer, stack);
        }
        // Returns CONSUME on the server whether or not the gates pass, so a locked pedestal still
        // ends the interaction.
        return ItemInteractionResult.CONSUME;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer && level instanceof ServerLevel serverLevel) {
            // The main-hand item is passed as the held stack. The seal lookup below also checks
            // both hands, so a seal held in the off hand still counts.
            handleActivate(serverLevel, pos, state, serverPlayer, serverPlayer.getMainHandItem());
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    private void handleActivate(ServerLevel level, BlockPos pos, BlockState state, ServerPlayer player, ItemStack heldStack) {
        // Campaign data is reached through the server, so without a server nothing can be checked.
        if (player.getServer() == null) {
            return;
        }

        // This is the same default the block entity uses. It matches no named case in
        // SealSpec.forIsland and therefore yields the fire seal spec.
        String islandId = "cinder_reach";
        if (level.getBlockEntity(pos) instanceof BossSealPedestalBlockEntity be) {
            islandId = be.getIslandId();
        }

        SealSpec spec = SealSpec.forIsland(islandId);

        // The search box is the pedestal cell grown by 72 blocks in each direction. A living boss
        // of this island's type anywhere inside it blocks another summon. This search, not LIT or
        // the awakened flag, decides whether a boss is already up.
        List<AbstractElementalBoss> activeBosses = level.getEntitiesOfClass(
                AbstractElementalBoss.class,
                new AABB(pos).inflate(72),
                b -> b.isAlive() && b.getType() == spec.bossType.get()
        );
        if (!activeBosses.isEmpty()) {
            player.sendSystemMessage(Component.translatable("message.ashes.pedestal.already_awake"));
            level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_RESONATE,
                    SoundSource.BLOCKS, 0.8f, 0.8f);
            return;
        }

        PlayerCampaignData data = CampaignSavedData.get(player.getServer()).getOrCreatePlayerData(player.getUUID());

        // Creative players and holders of the waystone_all objective skip the survival and kill gates (seal and story still required).
        boolean bypass = player.getAbilities().instabuild
                || data.hasObjective("waystone_all");

        // These values are read once and used both for the gate checks and for the locked report,
        // so the numbers shown are the ones that were tested.
        int xpLevel = player.experienceLevel;
        int armorVal = player.getArmorValue();
        int ironArmorPieces = countIronOrBetterArmor(player);
        boolean weaponOk = !spec.requiresWeapon || hasCombatWeaponOrFocus(player);

        // Example with the default spec (level 5, armor 8, two pieces, weapon required): a player
        // at level 6 with 7 armor fails on armor alone unless bypass is set.
        boolean survivalOk = bypass
                || (xpLevel >= spec.requiredXp
                && armorVal >= spec.requiredArmor
                && (!spec.requiresTwoIronArmor || ironArmorPieces >= 2)
                && weaponOk);

        // Bypass does not apply to the story gate. For windless_heights, the sera_confession_done
        // objective also satisfies it.
        boolean storyOk = data.hasObjective(spec.requiredObjective)
                || ("windless_heights".equals(islandId)
                && data.hasObjective("sera_confession_done"));
        int kills = data.getIslandKills(islandId);
        boolean killsOk = bypass || kills >= spec.requiredKills;

        Item requiredSeal = spec.sealItem.get();
        // Checks the held stack, then the main hand, then the off hand, and keeps the first one
        // holding the seal. That chosen stack is the one shrunk later.
        ItemStack matchingStack = heldStack.is(requiredSeal) ? heldStack
                : player.getMainHandItem().is(requiredSeal) ? player.getMainHandItem()
                : player.getOffhandItem().is(requiredSeal) ? player.getOffhandItem()
                : ItemStack.EMPTY;
        boolean sealOk = !matchingStack.isEmpty();

        // Any failed gate sends a header and one line each for survival, island and seal, each
        // with its own ok or fail key. The player therefore sees the state of every gate, not just
        // the first failure.
        if (!survivalOk || !storyOk || !killsOk || !sealOk) {
            Component sealNameComp = Component.translatable(spec.sealKey);
            player.sendSystemMessage(Component.translatable(
                    "message.ashes.pedestal.locked_header", sealNameComp));
            Component armorComp = spec.requiresTwoIronArmor
                    ? Component.translatable("message.ashes.pedestal.armor_with_pcs", armorVal, spec.requiredArmor, ironArmorPieces)
                    : Component.translatable("message.ashes.pedestal.armor_simple", armorVal, spec.requiredArmor);
            Component weaponComp = spec.requiresWeapon
                    ? Component.translatable(weaponOk
                    ? "message.ashes.pedestal.weapon_ok"
                    : "message.ashes.pedestal.weapon_needed")
                    : Component.empty();
            // The armor and weapon parts are built as sub-components above. When no weapon is
            // required, the weapon part is an empty component.
            player.sendSystemMessage(Component.translatable(
                    survivalOk ? "message.ashes.pedestal.survival_ok" : "message.ashes.pedestal.survival_fail",
                    xpLevel, spec.requiredXp, armorComp, weaponComp));
            Component storyFlag = Component.translatable(
                    storyOk ? "message.ashes.pedestal.shrine_ok" : "message.ashes.pedestal.shrine_fail");
            // The kill count is capped at the requirement for display, so 15 kills against 10
            // needed shows as 10 of 10.
            player.sendSystemMessage(Component.translatable(
                    (storyOk && killsOk) ? "message.ashes.pedestal.island_ok" : "message.ashes.pedestal.island_fail",
                    storyFlag, Math.min(kills, spec.requiredKills), spec.requiredKills));
            player.sendSystemMessage(Component.translatable(
                    sealOk ? "message.ashes.pedestal.seal_ok" : "message.ashes.pedestal.seal_fail",
                    sealNameComp, Component.translatable(spec.craftHintKey)));
            // A chime plays when the story gate passes and only other gates fail. A refusal sound
            // plays when the story gate itself fails.
            level.playSound(null, pos, storyOk ? SoundEvents.AMETHYST_BLOCK_CHIME : SoundEvents.VILLAGER_NO,
                    SoundSource.BLOCKS, 0.9f, 0.95f);
            level.sendParticles(spec.particle,
                    pos.getX() + 0.5, pos.getY() + 1.15, pos.getZ() + 0.5,
                    16, 0.35, 0.35, 0.35, 0.03D);
            return;
        }

        // Creative players keep their seal, and everyone else loses one from the matched stack.
        if (!player.getAbilities().instabuild) {
            matchingStack.shrink(1);
        }

        // Unlighting the block and setting the awakened flag record the broken seal both in the
        // world and in the saved block data.
        level.setBlockAndUpdate(pos, state.setValue(LIT, false));
        if (level.getBlockEntity(pos) instanceof BossSealPedestalBlockEntity be) {
            be.setAwakened(true);
        }

        // The spot is chosen before the boss exists and also becomes its arena anchor.
        BlockPos spawnPos = findSafeBossSpawn(level, pos);
        AbstractElementalBoss boss = spec.bossType.get().create(level);
        // If creation returns null, the seal is still spent and the block stays unlit, but none of
        // the steps below run.
        if (boss != null) {
            boss.setStoryBoss(true);
            boss.setArenaAnchorPos(spawnPos);
            // The boss is centred on the block. Its yaw is the player's yaw plus 180 degrees, so
            // it faces back along the player's line of sight.
            boss.moveTo(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5,
                    player.getYRot() + 180f, 0f);
            level.addFreshEntity(boss);
            // The intro begins only after the boss has been added to the level.
            boss.beginDramaticIntro(level);
            boss.markIntroDialogueShown();
            boss.lockPreFightDialogue();
            // Node ids follow the island id. Any other id, including cinder_reach, gets the
            // emberwarden node, which matches the default in SealSpec.forIsland.
            String preFightNode = switch (islandId) {
                case "drowned_mercy" -> "tidecaller_prefight";
                case "hollowstone" -> "stonebreaker_prefight";
                case "windless_heights" -> "galewraith_intro";
                default -> "emberwarden_prefight";
            };
            DialogueRegistry.openDialogue(player, preFightNode);

            level.sendParticles(
                    ParticleTypes.EXPLOSION_EMITTER,
                    pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5,
                    1, 0D, 0D, 0D, 0D
            );
            level.sendParticles(
                    spec.particle,
                    spawnPos.getX() + 0.5, spawnPos.getY() + 1.5, spawnPos.getZ() + 0.5,
                    48, 1.2, 1.2, 1.2, 0.08D
            );
            level.playSound(null, pos, ModSounds.SEAL_SHATTER.get(),
                    SoundSource.BLOCKS, 1.1f, 0.95f);
            Component bossName = boss.getName();
            // 5184 is 72 squared, so the announcement reaches players within 72 blocks of the
            // pedestal. This is the same reach as the boss search, measured as a sphere instead of
            // a box.
            for (ServerPlayer nearby : level.getPlayers(p -> p.blockPosition().distSqr(pos) <= 5184D)) {
                nearby.sendSystemMessage(Component.translatable(
                        "message.ashes.pedestal.shattered", bossName));
            }
        }
    }

    /**
     * Counts worn pieces that carry the awakened armor tag or are ArmorItems with defense of at
     * least 2. Each of the four slots counts at most once, so the result ranges from 0 to 4.
     */
    private static int countIronOrBetterArmor(ServerPlayer player) {
        int count = 0;
        for (EquipmentSlot slot : new EquipmentSlot[]{
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack stack = player.getItemBySlot(slot);
            if (stack.isEmpty()) {
                continue;
            }
            if (stack.is(ModTags.Items.AWAKENED_ARMOR)) {
                count++;
                continue;
            }
            if (stack.getItem() instanceof ArmorItem armor
                    && armor.getDefense() >= 2) {
                count++;
            }
        }
        return count;
    }

    /**
     * Either hand qualifies, so a weapon in the off hand meets the weapon gate.
     */
    private static boolean hasCombatWeaponOrFocus(ServerPlayer player) {
        return isValidWeapon(player.getMainHandItem()) || isValidWeapon(player.getOffhandItem());
    }

    /**
     * Tagged awakened weapons always pass. Swords and axes pass unless their tier is wood or gold,
     * and anything else fails.
     */
    private static boolean isValidWeapon(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        if (stack.is(ModTags.Items.AWAKENED_WEAPONS)) {
            return true;
        }
        Item item = stack.getItem();
        if (item instanceof SwordItem || item instanceof AxeItem) {
            if (item instanceof TieredItem tiered) {
                return tiered.getTier() != Tiers.WOOD && tiered.getTier() != Tiers.GOLD;
            }
            return true;
        }
        return false;
    }

    /**
     * Tries seven offsets in order: four cardinal points 4 blocks out, two diagonals, then
     * straight above. For each offset it scans dy from 2 down to -2 and returns the first cell
     * whose own block and the one above are air while the block below is not, giving a two-high
     * gap on solid ground. For the {0, 2, 0} entry the scan covers 4 down to 0 blocks above the
     * pedestal. With no match it returns the cell two blocks above the pedestal.
     */
    private static BlockPos findSafeBossSpawn(ServerLevel level, BlockPos pedestalPos) {
        int[][] offsets = {
                {0, 0, 4}, {0, 0, -4}, {4, 0, 0}, {-4, 0, 0},
                {3, 0, 3}, {-3, 0, 3}, {0, 2, 0}
        };
        for (int[] off : offsets) {
            for (int dy = 2; dy >= -2; dy--) {
                BlockPos p = pedestalPos.offset(off[0], dy + off[1], off[2]);
                if (level.getBlockState(p).isAir()
                        && level.getBlockState(p.above()).isAir()
                        && !level.getBlockState(p.below()).isAir()) {
                    return p;
                }
            }
        }
        return pedestalPos.above(2);
    }

    /**
     * Holds the per-island gate thresholds and visuals. The ints are, in order, kills, experience
     * levels and armor points. The two flags add the two-armor-piece and weapon checks to the
     * survival gate.
     */
    private record SealSpec(
            String requiredObjective,
            int requiredKills,
            int requiredXp,
            int requiredArmor,
            boolean requiresTwoIronArmor,
            boolean requiresWeapon,
            Supplier<Item> sealItem,
            Supplier<? extends EntityType<? extends AbstractElementalBoss>> bossType,
            ParticleOptions particle,
            String sealKey,
            String craftHintKey
    ) {
        /**
         * Unknown ids fall through to the fire spec. It is the only spec that needs two armor
         * pieces and a weapon, but it has the lowest numbers: 8 kills, level 5 and 8 armor.
         */
        static SealSpec forIsland(String islandId) {
            return switch (islandId) {
                case "drowned_mercy" -> new SealSpec(
                        "shrine_water",
                        10, 12, 12,
                        false,
                        false,
                        ModItems.TIDE_SEAL,
                        ModEntities.TIDECALLER,
                        ParticleTypes.SPLASH,
                        "item.ashes.tide_seal",
                        "message.ashes.pedestal.hint.tide");
                case "hollowstone" -> new SealSpec(
                        "shrine_earth",
                        10, 18, 15,
                        false,
                        false,
                        ModItems.QUAKE_SEAL,
                        ModEntities.STONEBREAKER,
                        ParticleTypes.CRIT,
                        "item.ashes.quake_seal",
                        "message.ashes.pedestal.hint.quake");
                case "windless_heights" -> new SealSpec(
                        "sera_confession_done",
                        12, 24, 16,
                        false,
                        false,
                        ModItems.TEMPEST_SEAL,
                        ModEntities.GALEWRAITH,
                        ParticleTypes.CLOUD,
                        "item.ashes.tempest_seal",
                        "message.ashes.pedestal.hint.tempest");
                default -> new SealSpec(
                        "shrine_fire",
                        8, 5, 8,
                        true,
                        true,
                        ModItems.EMBER_SEAL,
                        ModEntities.EMBERWARDEN,
                        ParticleTypes.FLAME,
                        "item.ashes.ember_seal",
                        "message.ashes.pedestal.hint.ember");
            };
        }
    }
}
