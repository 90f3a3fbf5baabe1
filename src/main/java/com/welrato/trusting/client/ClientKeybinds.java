/*
 * Hooks the mod's client side into Forge and turns player input into server requests. register
 * attaches mod-bus listeners for the registration-time events: key mappings, HUD layers, model
 * layer definitions, elytra layers and entity renderers. It also attaches game-bus listeners that
 * run every client tick and every camera, field-of-view and first-person hand computation. Each
 * tick advances the shared client state, steers fire flight, then turns queued key presses into
 * packets unless a screen is open, the player is a spectator or no element is unlocked. The
 * camera, FOV and hand hooks read FireFlightAnimationState phases and blends to layer flight,
 * descent and landing effects over the normal view.
 */
package com.welrato.trusting.client;

import com.welrato.trusting.client.gui.AwakenedMenuScreen;
import com.welrato.trusting.client.gui.CutsceneOverlay;
import com.welrato.trusting.client.gui.ElementHudOverlay;
import com.welrato.trusting.client.model.ElementalArmorGeometry;
import com.welrato.trusting.client.model.ElementalArmorModel;
import com.welrato.trusting.client.render.AshboundDreadknightRenderer;
import com.welrato.trusting.client.render.EarthBoulderRenderer;
import com.welrato.trusting.client.render.ElementProjectileRenderer;
import com.welrato.trusting.client.render.HumanoidNpcRenderer;
import com.welrato.trusting.client.render.TideElytraLayer;
import com.welrato.trusting.client.render.boss.BossHorrorRenderer;
import com.welrato.trusting.client.render.boss.CinderBossModel;
import com.welrato.trusting.client.render.boss.CinderHorrorRenderer;
import com.welrato.trusting.client.render.boss.EmberwardenModel;
import com.welrato.trusting.client.render.boss.GalewraithModel;
import com.welrato.trusting.client.render.boss.OrrinBossModel;
import com.welrato.trusting.client.render.boss.StonebreakerModel;
import com.welrato.trusting.client.render.boss.TidecallerModel;
import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.item.ArmorStyle;
import com.welrato.trusting.network.C2SCastAbilityPacket;
import com.welrato.trusting.network.C2SFlightBoostPacket;
import com.welrato.trusting.network.C2SRequestCampaignSyncPacket;
import com.welrato.trusting.network.C2SSwitchElementPacket;
import com.welrato.trusting.network.ModNetwork;
import com.welrato.trusting.registry.ModEntities;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.math.Axis;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ArmorStandRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import org.lwjgl.glfw.GLFW;

public final class ClientKeybinds {

    /**
     * Translation key that groups all six mappings below under one heading in the controls menu.
     */
    public static final String CATEGORY = "key.categories.ashes";

    /**
     * IN_GAME conflict context means this binding only clashes with other in-game bindings, so R
     * can be shared with keys used inside screens.
     */
    public static final KeyMapping KEY_PRIMARY = new KeyMapping(
            "key.ashes.primary_ability",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, CATEGORY);

    public static final KeyMapping KEY_UTILITY = new KeyMapping(
            "key.ashes.utility_ability",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, CATEGORY);

    public static final KeyMapping KEY_ULTIMATE = new KeyMapping(
            "key.ashes.ultimate_ability",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, CATEGORY);

    /** Casts the active element's mastery ability once that mastery is unlocked. */
    public static final KeyMapping KEY_MASTERY = new KeyMapping(
            "key.ashes.mastery_ability",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X, CATEGORY);

    /**
     * Each queued press sends one C2SSwitchElementPacket with its flag set to true; the client
     * never changes the element itself.
     */
    public static final KeyMapping KEY_CYCLE_ELEMENT = new KeyMapping(
            "key.ashes.cycle_element",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z, CATEGORY);

    /**
     * Opening the codex also requests a campaign sync, so the menu can be refreshed with server
     * data.
     */
    public static final KeyMapping KEY_CODEX = new KeyMapping(
            "key.ashes.open_codex",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_M, CATEGORY);

    /**
     * Last boost state sent to the server. steerFireFlight and the spectator branch compare
     * against it so a C2SFlightBoostPacket goes out only when the state changes, and a final false
     * is sent when boosting stops.
     */
    private static boolean flightBoostSent;

    private ClientKeybinds() {}

    /**
     * Must be given the mod event bus. Registration events are heard there, while per-tick and
     * per-frame events come from MinecraftForge.EVENT_BUS.
     */
    public static void register(IEventBus modBus) {
        modBus.addListener(ClientKeybinds::onRegisterKeyMappings);
        modBus.addListener(ClientKeybinds::onAddGuiOverlayLayers);
        modBus.addListener(ClientKeybinds::onRegisterLayerDefinitions);
        modBus.addListener(ClientKeybinds::onAddLayers);
        modBus.addListener(ClientKeybinds::onRegisterRenderers);
        MinecraftForge.EVENT_BUS.addListener(ClientKeybinds::onClientTick);
        MinecraftForge.EVENT_BUS.addListener(ClientKeybinds::onCameraAngles);
        MinecraftForge.EVENT_BUS.addListener(ClientKeybinds::onComputeFov);
        MinecraftForge.EVENT_BUS.addListener(ClientKeybinds::onRenderHand);
        MinecraftForge.EVENT_BUS.addListener(ClientKeybinds::onClientLoggingOut);
    }

    /**
     * Runs when the local player leaves a world, so looping flight sounds and the supersonic flag
     * do not carry into the next session.
     */
    private static void onClientLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Stop flight audio and reset the supersonic state on logout
        FireFlightAudio.stop();
        AerialDescentAudio.stop();
        FireFlightAnimationState.resetSupersonic();
    }

    /**
     * Registering makes each mapping show up in the controls menu under CATEGORY, where the player
     * can rebind it.
     */
    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(KEY_PRIMARY);
        event.register(KEY_UTILITY);
        event.register(KEY_ULTIMATE);
        event.register(KEY_MASTERY);
        event.register(KEY_CYCLE_ELEMENT);
        event.register(KEY_CODEX);
    }

    /**
     * The element HUD sits in the stack drawn before the sleep overlay. The cutscene overlay sits
     * in the stack drawn after it, so cutscene visuals are painted over the sleep darkening.
     */
    private static void onAddGuiOverlayLayers(AddGuiOverlayLayersEvent event) {
        event.getLayeredDraw().add(
                ForgeLayeredDraw.PRE_SLEEP_STACK,
                ResourceLocation.fromNamespaceAndPath("ashes", "element_hud"),
                ElementHudOverlay::render);
        event.getLayeredDraw().add(
                ForgeLayeredDraw.POST_SLEEP_STACK,
                ResourceLocation.fromNamespaceAndPath("ashes", "cutscene_overlay"),
                CutsceneOverlay::render);
    }

    /**
     * Layer definitions must exist before the renderers below call ctx.bakeLayer on the same
     * LAYER_LOCATION; each boss model's location is paired with its own createBodyLayer.
     */
    private static void onRegisterLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(EmberwardenModel.LAYER_LOCATION, EmberwardenModel::createBodyLayer);
        event.registerLayerDefinition(TidecallerModel.LAYER_LOCATION, TidecallerModel::createBodyLayer);
        event.registerLayerDefinition(StonebreakerModel.LAYER_LOCATION, StonebreakerModel::createBodyLayer);
        event.registerLayerDefinition(GalewraithModel.LAYER_LOCATION, GalewraithModel::createBodyLayer);
        event.registerLayerDefinition(CinderBossModel.LAYER_LOCATION, CinderBossModel::createBodyLayer);
        event.registerLayerDefinition(OrrinBossModel.LAYER_LOCATION, OrrinBossModel::createBodyLayer);
        // Elemental armor: one model layer per (style, slot).
        for (ArmorStyle style : ArmorStyle.values()) {
            for (ElementalArmorGeometry.SlotView slot : ElementalArmorGeometry.SlotView.values()) {
                event.registerLayerDefinition(
                        ElementalArmorModel.layerFor(style, slot),
                        () -> ElementalArmorModel.createBodyLayer(style, slot));
            }
        }
    }

    private static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        // Adds the elytra layer to each player skin renderer, such as the default and slim models;
        // renderers that are not a PlayerRenderer are skipped.
        for (PlayerSkin.Model skin : event.getSkins()) {
            EntityRenderer<? extends Player> renderer = event.getPlayerSkin(skin);
            if (renderer instanceof PlayerRenderer playerRenderer) {
                playerRenderer.addLayer(new TideElytraLayer<>(playerRenderer, event.getEntityModels()));
            }
        }
        // Armor stands get the same elytra layer, so a worn tide elytra also shows on a stand; the
        // null check skips the step if no renderer is found.
        ArmorStandRenderer armorStand = event.getEntityRenderer(EntityType.ARMOR_STAND);
        if (armorStand != null) {
            armorStand.addLayer(new TideElytraLayer<>(armorStand, event.getEntityModels()));
        }
    }

    /**
     * Ties each mod entity type to its renderer factory. The factories run later, once entity
     * renderers are built, which is why the boss models are baked inside the lambdas.
     */
    private static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.ELEMENT_PROJECTILE.get(),
                ElementProjectileRenderer::new);
        event.registerEntityRenderer(ModEntities.EARTH_BOULDER.get(),
                EarthBoulderRenderer::new);
        // The texture is picked per entity at render time from its variant, for example variant 2
        // gives textures/entity/npc/villager_2.png.
        event.registerEntityRenderer(ModEntities.HEARTH_VILLAGER.get(),
                ctx -> new HumanoidNpcRenderer<>(ctx, v -> ResourceLocation.fromNamespaceAndPath("ashes", "textures/entity/npc/villager_" + v.getVariant() + ".png")));
        // isYoungPrologue switches the skin, for example true gives orrin_young.png and false
        // gives orrin_npc.png; Dax below uses the same rule.
        event.registerEntityRenderer(ModEntities.ORRIN_NPC.get(),
                ctx -> new HumanoidNpcRenderer<>(ctx, o -> ResourceLocation.fromNamespaceAndPath("ashes", "textures/entity/" + (o.isYoungPrologue() ? "orrin_young" : "orrin_npc") + ".png")));
        event.registerEntityRenderer(ModEntities.DAX_NPC.get(),
                ctx -> new HumanoidNpcRenderer<>(ctx, d -> ResourceLocation.fromNamespaceAndPath("ashes", "textures/entity/" + (d.isYoungPrologue() ? "dax_young" : "dax_npc") + ".png")));
        event.registerEntityRenderer(ModEntities.SERA_NPC.get(),
                ctx -> new HumanoidNpcRenderer<>(ctx, "sera_npc"));
        event.registerEntityRenderer(ModEntities.TRAINING_DUMMY.get(),
                ctx -> new HumanoidNpcRenderer<>(ctx, "training_dummy"));
        // The soldier supplies its own realm texture name, so one renderer serves soldiers from
        // different realms.
        event.registerEntityRenderer(ModEntities.ASHBOUND_SOLDIER.get(),
                ctx -> new HumanoidNpcRenderer<>(ctx, soldier -> ResourceLocation.fromNamespaceAndPath("ashes", "textures/entity/" + soldier.getRealmTextureName() + ".png")));
        event.registerEntityRenderer(ModEntities.ASHBOUND_DREADKNIGHT.get(),
                AshboundDreadknightRenderer::new);
        event.registerEntityRenderer(ModEntities.EMBERWARDEN.get(),
                ctx -> new BossHorrorRenderer<>(ctx, new EmberwardenModel(ctx.bakeLayer(EmberwardenModel.LAYER_LOCATION)), 0.75F, 1.45F, "emberwarden"));
        event.registerEntityRenderer(ModEntities.TIDECALLER.get(),
                ctx -> new BossHorrorRenderer<>(ctx, new TidecallerModel(ctx.bakeLayer(TidecallerModel.LAYER_LOCATION)), 0.65F, 1.35F, "tidecaller"));
        event.registerEntityRenderer(ModEntities.STONEBREAKER.get(),
                ctx -> new BossHorrorRenderer<>(ctx, new StonebreakerModel(ctx.bakeLayer(StonebreakerModel.LAYER_LOCATION)), 0.9F, 1.65F, "stonebreaker"));
        event.registerEntityRenderer(ModEntities.LANTERN_GUARD.get(),
                ctx -> new HumanoidNpcRenderer<>(ctx, "lantern_guard"));
        event.registerEntityRenderer(ModEntities.GALEWRAITH.get(),
                ctx -> new BossHorrorRenderer<>(ctx, new GalewraithModel(ctx.bakeLayer(GalewraithModel.LAYER_LOCATION)), 0.65F, 1.4F, "galewraith"));
        event.registerEntityRenderer(ModEntities.CINDER_BOSS.get(),
                CinderHorrorRenderer::new);
        event.registerEntityRenderer(ModEntities.ORRIN_BOSS.get(),
                ctx -> new BossHorrorRenderer<>(ctx, new OrrinBossModel(ctx.bakeLayer(OrrinBossModel.LAYER_LOCATION)), 0.65F, 1.25F, "orrin_boss"));
        // Scouts reuse the lantern guard texture.
        event.registerEntityRenderer(ModEntities.REBEL_SCOUT.get(),
                ctx -> new HumanoidNpcRenderer<>(ctx, "lantern_guard"));
    }

    /**
     * The order matters. World, animation and audio state tick even with no player, so an eclipse
     * fade or flight sound can still end on the title or loading screen. Steering and campaign
     * ticks run before the screen check, so flight keeps responding while a screen is open.
     */
    private static void onClientTick(TickEvent.ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        ClientWorldState.clientTick();
        FireFlightAnimationState.clientTick();
        FireFlightAudio.clientTick();
        AerialDescentAudio.clientTick();
        if (mc.player == null) {
            return;
        }
        steerFireFlight(mc);
        ClientCampaignState.clientTick();
        CutsceneOverlay.tick();
        if (mc.screen != null) {
            return;
        }
        // Spectators can't cast abilities; clear any active flight boost
        if (mc.player != null && mc.player.isSpectator()) {
            if (flightBoostSent) {
                flightBoostSent = false;
                ModNetwork.sendToServer(new C2SFlightBoostPacket(false));
            }
            return;
        }
        // Returns right after opening the screen; clicks queued on the other keys this tick are
        // left unconsumed.
        if (KEY_CODEX.consumeClick()) {
            ModNetwork.sendToServer(new C2SRequestCampaignSyncPacket());
            mc.setScreen(new AwakenedMenuScreen());
            return;
        }
        // Fire-flight steering and the menu work without an element,
        // but ability casts require an unlocked element: presses made without one are dropped.
        if (ClientCampaignState.get().getUnlockedElements().isEmpty()) {
            // Each while loop drains every queued click, not just one, so presses made before an
            // element is unlocked do not fire once one is unlocked.
            for (KeyMapping key : new KeyMapping[] {KEY_PRIMARY, KEY_UTILITY, KEY_ULTIMATE, KEY_MASTERY, KEY_CYCLE_ELEMENT}) {
                while (key.consumeClick()) {
                    // Dropped.
                }
            }
            return;
        }
        // consumeClick takes one click at a time, so two presses inside one tick turn into two
        // cast attempts. The second argument is the slot index, 0 to 3, used only for deny
        // feedback.
        while (KEY_PRIMARY.consumeClick()) {
            tryCastSlot(ElementType.AbilitySlot.PRIMARY, 0);
        }
        while (KEY_UTILITY.consumeClick()) {
            tryCastSlot(ElementType.AbilitySlot.UTILITY, 1);
        }
        while (KEY_ULTIMATE.consumeClick()) {
            tryCastSlot(ElementType.AbilitySlot.ULTIMATE, 2);
        }
        while (KEY_MASTERY.consumeClick()) {
            tryCastSlot(ElementType.AbilitySlot.MASTERY, 3);
        }
        while (KEY_CYCLE_ELEMENT.consumeClick()) {
            ModNetwork.sendToServer(new C2SSwitchElementPacket(true));
        }
    }

    /**
     * Reads the client's copy of campaign data to decide on feedback, for example focus 20 against
     * a slot cost of 30 triggers the deny effect for that slot index. The cast packet is sent
     * either way.
     */
    private static void tryCastSlot(ElementType.AbilitySlot slot, int slotIdx) {
        PlayerCampaignData data = ClientCampaignState.get();
        ElementType el = data.getActiveElement();

        // Client-side pre-check so deny feedback shows immediately.
        // The server still makes the authoritative check.
        boolean noMastery = (slot == ElementType.AbilitySlot.MASTERY) && !data.hasMastery(el);
        if (!el.isCastable() || noMastery || data.getCooldown(el, slot) > 0
                || data.getFocus() < el.getCost(slot)) {
            ClientCampaignState.triggerDenyFeedback(slotIdx);
        }

        // Always send the packet; server handles the final verdict.
        ModNetwork.sendToServer(new C2SCastAbilityPacket(slot));
    }

    /**
     * Runs every tick while a player exists, even with a screen open. Steering needs fire mastery,
     * ability-based flying, and neither creative nor spectator mode. If any condition fails, it
     * clears a pending boost with one false packet and leaves the velocity untouched.
     */
    private static void steerFireFlight(Minecraft mc) {
        LocalPlayer player = mc.player;
        if (player == null
                || !ClientCampaignState.get().hasMastery(ElementType.FIRE)
                || !player.getAbilities().flying
                || player.isCreative()
                || player.isSpectator()) {
            if (flightBoostSent) {
                flightBoostSent = false;
                ModNetwork.sendToServer(new C2SFlightBoostPacket(false));
            }
            return;
        }

        // xxa and zza are the player's strafe and forward inputs. Lift is jump minus sneak, so
        // holding both gives 0 and only jump gives 1.
        double strafe = player.xxa;
        double forward = player.zza;
        double lift = (mc.options.keyJump.isDown() ? 1.0 : 0.0)
                - (mc.options.keyShift.isDown() ? 1.0 : 0.0);
        Vec3 look = player.getLookAngle();
        // Boost only while sprint is held and moving forward.
        boolean boost = mc.options.keySprint.isDown() && forward > 0.01;
        // Sends a packet only on a change, so holding sprint for many ticks sends one true and
        // releasing it sends one false.
        if (boost != flightBoostSent) {
            flightBoostSent = boost;
            ModNetwork.sendToServer(new C2SFlightBoostPacket(boost));
        }
        // The player's own sprint state also counts as sprinting for speed, even when no boost
        // packet was sent.
        boolean sprinting = boost || player.isSprinting();
        boolean airElementUnlocked = ClientCampaignState.get().hasElement(ElementType.AIR);
        boolean supersonic = FireFlightAnimationState.isSupersonicActive();
        // Speed comes from sprinting, whether the air element is unlocked and whether supersonic
        // is active. lookSteer then turns look direction, inputs and speed into a desired x, y, z
        // velocity.
        double speed = FireFlightMath.flightSpeed(sprinting, airElementUnlocked, supersonic);
        double[] desired = FireFlightMath.lookSteer(
                look.x, look.y, look.z, forward, strafe, lift, speed);
        Vec3 current = player.getDeltaMovement();
        // Blend toward the desired velocity: 0.28 per tick while steering,
        // 0.68 per tick while coasting without input.
        boolean activelySteering = (Math.abs(forward) + Math.abs(strafe) + Math.abs(lift)) > 0.01;
        double response = activelySteering ? 0.28 : 0.68;
        // Moves each axis a fraction of the way to the target, for example current x 0 and desired
        // 1.0 gives 0.28, then 0.4816 while steering, or 0.68 after one tick when coasting.
        player.setDeltaMovement(
                current.x + (desired[0] - current.x) * response,
                current.y + (desired[1] - current.y) * response,
                current.z + (desired[2] - current.z) * response);
    }

    /**
     * Flight effects apply only in first person when the camera follows the local player. The
     * branches are exclusive in this priority: descent shake, landing tremor, then general flight
     * sway.
     */
    private static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null
                && event.getCamera().getEntity() == mc.player
                && mc.options.getCameraType().isFirstPerson()) {
            float partialTick = (float) event.getPartialTick();
            float blend = FireFlightAnimationState.flightBlend(mc.player, partialTick);

            // The shake is fed the current vertical velocity, so it can scale with how fast the
            // player falls.
            if (FireFlightAnimationState.isDescent(mc.player)) {
                // Aerial Descent: shake while falling
                float shake = FireFlightAnimationState.descentShake(mc.player.tickCount + partialTick,
                        mc.player.getDeltaMovement().y);
                event.setPitch(event.getPitch() + shake);
                event.setRoll(event.getRoll() + shake * 0.45F);
            } else if (FireFlightAnimationState.phase(mc.player) == com.welrato.trusting.data.FireFlightPhase.SUPERHERO_LANDING) {
                // Slam landing: camera tremor on impact.
                float s = FireFlightAnimationState.impactBlend(partialTick);
                // impactShake is given the inverse of the impact blend, 1 minus s.
                float shake = FireFlightMath.impactShake(1f - s);
                event.setPitch(event.getPitch() + shake);
                event.setRoll(event.getRoll() + shake * 0.52F);
            } else if (blend > 0.001F) {
                float tick = mc.player.tickCount + partialTick;
                float shakeAmp = FireFlightAnimationState.cameraShake(tick);
                float launch = FireFlightAnimationState.launchProgress(mc.player, partialTick);
                float brake  = FireFlightAnimationState.brakeBlend(mc.player, partialTick);
                event.setPitch(event.getPitch()
                        + FireFlightMath.cameraPitch(tick, blend, shakeAmp)
                        - launch * 2.5F   // forward kick on launch
                        + brake  * 1.8F); // nose-up brake dip
                // Roll follows the bank angle plus a slight sway.
                float bank = FireFlightAnimationState.bankAngle(mc.player, partialTick);
                // Bank angle is scaled so 18 degrees of bank gives 5 degrees of roll, plus a sine
                // sway of up to 0.45 degrees scaled by the flight blend.
                event.setRoll(event.getRoll() + bank / 18.0F * 5.0F + (float) Math.sin(tick * 0.08F) * 0.45F * blend);
            }
        }
        // The camera punch is applied in any view and any phase. Subtracting it lowers pitch,
        // which tilts the view upward in Minecraft's convention.
        float punch = ClientCampaignState.getCameraPunch();
        if (punch > 0.01F) {
            event.setPitch(event.getPitch() - punch);
        }
    }

    /**
     * Follows the same first-person and own-camera gate as the angles hook. The FOV bonus is the
     * base flight FOV, plus 5 per full launch, minus 5 per full brake, plus the phase extra.
     */
    private static void onComputeFov(ViewportEvent.ComputeFov event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null
                && event.getCamera().getEntity() == mc.player
                && mc.options.getCameraType().isFirstPerson()) {
            float partialTick = (float) event.getPartialTick();
            float launch = FireFlightAnimationState.launchProgress(mc.player, partialTick);
            float brake  = FireFlightAnimationState.brakeBlend(mc.player, partialTick);
            float landFov = FireFlightAnimationState.impactBlend(partialTick);
            // Extra FOV from the landing or descent phase, whichever is active.
            float phaseFov;
            if (FireFlightAnimationState.phase(mc.player) == com.welrato.trusting.data.FireFlightPhase.SUPERHERO_LANDING) {
                // Landing adds up to 8 degrees, scaled by the impact blend.
                phaseFov = 8.0F * landFov;
            } else if (FireFlightAnimationState.isDescent(mc.player)) {
                // Aerial descent: widen proportional to downward velocity.
                double fallSpeed = Math.max(0.0, -mc.player.getDeltaMovement().y);
                // Falling at 1.5 blocks per tick gives 4.5 degrees, while 3.0 gives 9 but is
                // capped at 7. Rising gives 0 because of the max with 0.
                float maxZoom    = 7.0F;          // cap on the descent FOV increase
                phaseFov = Math.min(maxZoom, (float)(fallSpeed * 3.0));
            } else {
                phaseFov = 0.0F;
            }
            event.setFOV(event.getFOV() + FireFlightAnimationState.cameraFov() + 5.0F * launch - 5.0F * brake + phaseFov);
        }
        // Like the camera punch, the FOV pulse is added outside the first-person gate.
        float pulse = ClientCampaignState.getFovPulse();
        if (pulse > 0.01F) {
            event.setFOV(event.getFOV() + pulse);
        }
    }

    /**
     * Moves the first-person hand during flight. It returns early when the flight blend is near
     * zero and neither descent nor landing is active; the three cases are exclusive, checked
     * landing first.
     */
    private static void onRenderHand(RenderHandEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !mc.options.getCameraType().isFirstPerson()) {
            return;
        }
        float flightBlend = FireFlightAnimationState.flightBlend(mc.player, event.getPartialTick());
        com.welrato.trusting.data.FireFlightPhase phase =
                FireFlightAnimationState.phase(mc.player);
        boolean isLanding = phase == com.welrato.trusting.data.FireFlightPhase.SUPERHERO_LANDING;
        boolean isDescent = phase == com.welrato.trusting.data.FireFlightPhase.SUPERHERO_DESCENT;
        if (flightBlend <= 0.001F && !isDescent && !isLanding) {
            return;
        }

        if (isLanding) {
            // Slam landing: dip and tilt the held hand on impact.
            float s = FireFlightAnimationState.impactBlend(event.getPartialTick());
            // The hand dips by landingCameraDip and tilts up to 16 degrees around X at a full
            // impact blend.
            event.getPoseStack().translate(0.0, FireFlightMath.landingCameraDip(s), 0.0);
            event.getPoseStack().mulPose(Axis.XP.rotationDegrees(-16.0F * s));
            return;
        }

        if (isDescent) {
            // Aerial Descent: lower the hand in proportion to the fall speed.
            float fallSpeed = (float) Math.max(0.0, -mc.player.getDeltaMovement().y);
            // For example, a fall speed of 2 lowers the hand by 0.03.
            event.getPoseStack().translate(0.0, -0.015 * fallSpeed, 0.0);
            return;
        }

        float speed = FireFlightAnimationState.speedBlend(mc.player, event.getPartialTick());
        float partialTick = event.getPartialTick();
        float launch = FireFlightAnimationState.launchProgress(mc.player, partialTick);
        float brake = FireFlightAnimationState.brakeBlend(mc.player, partialTick);
        float flightBob = FireFlightMath.firstPersonBob(mc.player.tickCount + partialTick, speed, flightBlend);
        // Applies the flight bob and a small z shift that grow with speed and flight blend.
        event.getPoseStack().translate(0.0, flightBob, -0.018 * speed * flightBlend);
        // Launch tilt rises linearly and reaches 1 at 70% launch progress. For example, launch
        // 0.35 gives tilt 0.5, a y shift of -0.045, a z shift of 0.0175 and a 1.5 degree rotation.
        float launchTilt = launch < 0.7F ? launch / 0.7F : 1.0F;
        event.getPoseStack().translate(0.0, -0.09 * launchTilt + 0.045 * brake, 0.035 * launchTilt);
        event.getPoseStack().mulPose(Axis.XP.rotationDegrees(
                -1.5F * speed * flightBlend
                        + 3.0F * launchTilt
                        - 1.8F * brake));
    }
}
