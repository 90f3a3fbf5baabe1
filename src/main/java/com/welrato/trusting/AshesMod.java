/*
 * Wires the mod into the Forge loader. The constructor runs once at load time. It hands the mod
 * event bus to nine content registries and registers the common and client config files. It then
 * adds listeners for setup, data generation, game events and data-pack reloads. The network
 * channels and the dialogue registry are built later, inside common setup.
 */
package com.welrato.trusting;

import com.welrato.trusting.client.ClientHooks;
import com.welrato.trusting.command.AshesCommand;
import com.welrato.trusting.config.AshesClientConfig;
import com.welrato.trusting.config.AshesCommonConfig;
import com.welrato.trusting.datagen.ModDataGenerators;
import com.welrato.trusting.dialogue.DialogueRegistry;
import com.welrato.trusting.dialogue.DialogueReloadListener;
import com.welrato.trusting.event.CampaignEvents;
import com.welrato.trusting.network.ModNetwork;
import com.welrato.trusting.registry.ModBlockEntities;
import com.welrato.trusting.registry.ModBlocks;
import com.welrato.trusting.registry.ModCreativeTabs;
import com.welrato.trusting.registry.ModDataComponents;
import com.welrato.trusting.registry.ModEntities;
import com.welrato.trusting.registry.ModItems;
import com.welrato.trusting.registry.ModLootModifiers;
import com.welrato.trusting.registry.ModSounds;
import com.welrato.trusting.world.structure.ModStructures;
import com.mojang.logging.LogUtils;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(AshesMod.MOD_ID)
public class AshesMod {
    public static final String MOD_ID = "ashes";
    public static final Logger LOGGER = LogUtils.getLogger();

    public AshesMod(FMLJavaModLoadingContext context) {
        IEventBus modEventBus = context.getModEventBus();

        // The nine registries receive the mod bus in this fixed order, with data components first
        // and structures last.
        ModDataComponents.register(modEventBus);
        ModBlocks.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModItems.register(modEventBus);
        ModEntities.register(modEventBus);
        ModSounds.register(modEventBus);
        ModCreativeTabs.register(modEventBus);
        ModLootModifiers.register(modEventBus);
        ModStructures.register(modEventBus);

        // The common config is loaded on both sides and the client config only on the physical
        // client, each under the file name given here.
        context.registerConfig(ModConfig.Type.COMMON, AshesCommonConfig.SPEC, "ashes-common.toml");
        context.registerConfig(ModConfig.Type.CLIENT, AshesClientConfig.SPEC, "ashes-client.toml");

        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(ModDataGenerators::gatherData);
        // The campaign and command handlers go on the global game bus rather than the mod bus,
        // because they react to in-game events, not loading events.
        MinecraftForge.EVENT_BUS.register(new CampaignEvents());
        MinecraftForge.EVENT_BUS.register(new AshesCommand());
        MinecraftForge.EVENT_BUS.addListener(this::onAddReloadListeners);

        // The nested lambda keeps the client hook class from being loaded on a dedicated server,
        // where client-only classes would fail to resolve.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHooks.initClient(modEventBus));
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // Common setup can run off the main thread, so network and dialogue initialisation is
        // queued to run on it.
        event.enqueueWork(() -> {
            ModNetwork.register();
            DialogueRegistry.init();
            LOGGER.info("Ashes of the Trusting systems initialized.");
        });
    }

    private void onAddReloadListeners(AddReloadListenerEvent event) {
        // A new listener is added on each reload event, so dialogue data reloads together with the
        // server's other data packs.
        event.addListener(new DialogueReloadListener());
    }
}
