/*
 * Registers three block entity types under the "ashes" namespace. Each type is tied to one block
 * from ModBlocks and is built by a supplier that Forge runs during block entity type registration.
 * register must hand BLOCK_ENTITIES to the mod event bus before that registration happens, or none
 * of these types exist.
 */
package com.welrato.trusting.registry;

import com.welrato.trusting.block.BossSealPedestalBlockEntity;
import com.welrato.trusting.block.MemoryShrineBlockEntity;
import com.welrato.trusting.block.TempEarthWallBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlockEntities {
    /**
     * Entries added below are only queued here. Calling get on any of them throws until
     * registration has run.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "ashes");

    /**
     * ModBlocks.TEMP_EARTH_WALL.get() sits inside the supplier, so it is read at registration
     * time, after blocks are registered. The type's valid-block set holds only this block, so the
     * entity attaches only there.
     */
    public static final RegistryObject<BlockEntityType<TempEarthWallBlockEntity>> TEMP_EARTH_WALL =
            BLOCK_ENTITIES.register("temp_earth_wall", () -> BlockEntityType.Builder.of(TempEarthWallBlockEntity::new,
                    ModBlocks.TEMP_EARTH_WALL.get()).build(null));

    public static final RegistryObject<BlockEntityType<MemoryShrineBlockEntity>> MEMORY_SHRINE =
            BLOCK_ENTITIES.register("memory_shrine", () -> BlockEntityType.Builder.of(MemoryShrineBlockEntity::new,
                    ModBlocks.MEMORY_SHRINE.get()).build(null));

    public static final RegistryObject<BlockEntityType<BossSealPedestalBlockEntity>> BOSS_SEAL_PEDESTAL =
            BLOCK_ENTITIES.register("boss_seal_pedestal", () -> BlockEntityType.Builder.of(BossSealPedestalBlockEntity::new,
                    ModBlocks.BOSS_SEAL_PEDESTAL.get()).build(null));

    private ModBlockEntities() {
    }

    public static void register(final IEventBus modEventBus) {
        BLOCK_ENTITIES.register(modEventBus);
    }
}
