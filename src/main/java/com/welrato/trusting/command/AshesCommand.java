/*
 * Builds the op-only /ashes command tree with Brigadier when Forge fires RegisterCommandsEvent,
 * and implements each sub-command as a static method that takes a CommandSourceStack and returns 1
 * on success or 0 on failure. Sub-commands with an optional targets argument call the same method
 * once per selected player through forTargets, which rebinds the source's entity to that player,
 * so each method finds its player through source.getEntity(). Campaign edits go through
 * CampaignSavedData.get(server).mutateAndSync with a lambda over PlayerCampaignData, item grants
 * go through giveIfMissing, and world changes go to IslandBuilder and FloatingIslesDimension. The
 * suggestion providers only offer completions; the typed word is checked by the implementations.
 */
package com.welrato.trusting.command;

import com.welrato.trusting.data.CampaignAct;
import com.welrato.trusting.data.CampaignSavedData;
import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.data.ModAdvancements;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.dialogue.DialogueRegistry;
import com.welrato.trusting.event.EndingSequenceManager;
import com.welrato.trusting.event.PrologueSequenceManager;
import com.welrato.trusting.network.ModNetwork;
import com.welrato.trusting.network.S2CPlayCutsceneOverlayPacket;
import com.welrato.trusting.registry.ModEntities;
import com.welrato.trusting.registry.ModItems;
import com.welrato.trusting.world.FloatingIslesDimension;
import com.welrato.trusting.world.IslandBuilder;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * /ashes — QA and admin commands.
 *
 * <p>Every sub-command requires permission level 2 (op). Commands that can
 * target another player accept a {@code targets} argument; when omitted, the
 * caller themself is affected.</p>
 *
 * <p>Command shape overview:
 * <pre>
 *   /ashes setact &lt;act&gt; [targets]
 *   /ashes unlock &lt;element|all&gt; [targets]
 *   /ashes focus &lt;0-100&gt; [targets]
 *   /ashes dialogue &lt;node_id&gt; [targets]
 *   /ashes cutscene &lt;title_key&gt; &lt;subtitle_key&gt; &lt;flashback&gt; [targets]
 *   /ashes tp &lt;isle&gt; [targets]
 *   /ashes trust add|set &lt;n&gt; [targets]
 *   /ashes kit [targets]
 *   /ashes waystones unlock_all [targets]
 *   /ashes prologue [targets]
 *   /ashes rebuild &lt;isle|all&gt;
 *   /ashes spawnboss &lt;name&gt;
 *   /ashes boss &lt;name&gt;
 *   /ashes sky &lt;dark|normal&gt;
 *   /ashes resetcd [targets]
 *   /ashes cd [targets]
 *   /ashes reset [targets]
 *   /ashes status [targets]
 * </pre></p>
 */
public final class AshesCommand {

    /**
     * Completions for unlock. Suggestions never restrict a word() argument, so an unlisted word
     * still reaches unlockElement. That method handles "all" itself and rejects any other word
     * whose ElementType.byName result is not castable.
     */
    private static final SuggestionProvider<CommandSourceStack> ELEMENT_SUGGESTIONS =
            (ctx, builder) -> SharedSuggestionProvider.suggest(
                    List.of("fire", "water", "earth", "air", "sky", "all"), builder);

    /**
     * Upper-case completions for setact. The raw text goes to CampaignAct.byName, so any other
     * spelling still reaches setAct.
     */
    private static final SuggestionProvider<CommandSourceStack> ACT_SUGGESTIONS =
            (ctx, builder) -> SharedSuggestionProvider.suggest(
                    List.of("PROLOGUE", "ACT1_FIRE", "ACT2_WATER", "ACT2_EARTH",
                            "ACT3_AIR", "ACT4_SKY", "EPILOGUE"), builder);

    private static final SuggestionProvider<CommandSourceStack> ISLE_SUGGESTIONS =
            (ctx, builder) -> {
                // List.of is immutable, so it is copied into an ArrayList before the loop appends
                // the id of every IsleId. "hearth_cave" and "overworld" have their own branches in
                // teleportIsle. Every other word goes through IsleId.byId.
                List<String> names = new java.util.ArrayList<>(List.of(
                        "hearth", "hearth_cave", "citadel", "fire", "water",
                        "earth", "air", "sky", "overworld"));
                // Runs on each completion request, so a change to the IsleId constants shows up
                // here without editing this list.
                for (FloatingIslesDimension.IsleId isle : FloatingIslesDimension.IsleId.values()) {
                    names.add(isle.getId());
                }
                return SharedSuggestionProvider.suggest(names, builder);
            };

    /**
     * Same as the teleport list, minus "hearth_cave" and "overworld", which rebuildIsle has no
     * branch for. It adds "all", which rebuildIsle expands to every IsleId.
     */
    private static final SuggestionProvider<CommandSourceStack> REBUILD_SUGGESTIONS =
            (ctx, builder) -> {
                // A mutable copy is needed here as well, because the loop below appends ids to it.
                List<String> names = new java.util.ArrayList<>(List.of(
                        "hearth", "citadel", "fire", "water", "earth", "air", "sky", "all"));
                for (FloatingIslesDimension.IsleId isle : FloatingIslesDimension.IsleId.values()) {
                    names.add(isle.getId());
                }
                return SharedSuggestionProvider.suggest(names, builder);
            };

    /**
     * Offers every registered dialogue node plus two page ids that are appended by hand. Any other
     * word is still accepted and handed to DialogueRegistry.openDialogue.
     */
    private static final SuggestionProvider<CommandSourceStack> DIALOGUE_SUGGESTIONS =
            (ctx, builder) -> {
                // getAllNodeIds is copied into a new ArrayList so the two extra ids can be added
                // without touching what the registry returned.
                List<String> ids = new java.util.ArrayList<>(DialogueRegistry.getAllNodeIds());
                ids.add("waystone_page_0");
                ids.add("boss_rush_page_0");
                return SharedSuggestionProvider.suggest(ids, builder);
            };

    /**
     * An instance method, so an object of this class must be registered on the event bus, not the
     * class itself. It only hands the event's dispatcher to the static register.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * Can also be called directly with any dispatcher. Every node is built inside one
     * literal("ashes") root, so the single requires(hasPermission(2)) on that root gates and hides
     * the whole tree from sources below level 2.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Most sub-commands have two executes: one on the last argument, which acts on the caller,
        // and one under an added targets argument, which goes through forTargets. Those lambdas
        // re-read their arguments from ctx on each call. Under trust, the literals add and set sit
        // beside a bare delta argument, so "/ashes trust 5" adds 5 and "/ashes trust set 5" sets
        // 5. The numeric ranges (-20..20 for add and delta, 0..50 for set, 0..MAX_FOCUS for focus)
        // are enforced by Brigadier before any code here runs.
        dispatcher.register(Commands.literal("ashes")
                .requires(src -> src.hasPermission(2))

                // /ashes status
                .then(Commands.literal("status")
                        .executes(ctx -> showStatus(ctx.getSource()))
                        .then(Commands.argument("targets", EntityArgument.players())
                                .executes(ctx -> forTargets(ctx.getSource(),
                                        EntityArgument.getPlayers(ctx, "targets"),
                                        AshesCommand::showStatus))))

                // /ashes setact <act>
                .then(Commands.literal("setact")
                        .then(Commands.argument("act", StringArgumentType.word())
                                .suggests(ACT_SUGGESTIONS)
                                .executes(ctx -> setAct(
                                        ctx.getSource(),
                                        StringArgumentType.getString(ctx, "act")))
                                .then(Commands.argument("targets", EntityArgument.players())
                                        .executes(ctx -> forTargets(ctx.getSource(),
                                                EntityArgument.getPlayers(ctx, "targets"),
                                                s -> setAct(s, StringArgumentType.getString(ctx, "act")))))))

                // /ashes unlockall
                .then(Commands.literal("unlockall")
                        .executes(ctx -> unlockAll(ctx.getSource()))
                        .then(Commands.argument("targets", EntityArgument.players())
                                .executes(ctx -> forTargets(ctx.getSource(),
                                        EntityArgument.getPlayers(ctx, "targets"),
                                        AshesCommand::unlockAll))))

                // /ashes unlock <element>
                .then(Commands.literal("unlock")
                        .then(Commands.argument("element", StringArgumentType.word())
                                .suggests(ELEMENT_SUGGESTIONS)
                                .executes(ctx -> unlockElement(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "element")))
                                .then(Commands.argument("targets", EntityArgument.players())
                                        .executes(ctx -> forTargets(ctx.getSource(),
                                                EntityArgument.getPlayers(ctx, "targets"),
                                                s -> unlockElement(s, StringArgumentType.getString(ctx, "element")))))))

                // /ashes focus <amount>
                .then(Commands.literal("focus")
                        .then(Commands.argument("amount", IntegerArgumentType.integer(0, PlayerCampaignData.MAX_FOCUS))
                                .executes(ctx -> setFocus(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "amount")))
                                .then(Commands.argument("targets", EntityArgument.players())
                                        .executes(ctx -> forTargets(ctx.getSource(),
                                                EntityArgument.getPlayers(ctx, "targets"),
                                                s -> setFocus(s, IntegerArgumentType.getInteger(ctx, "amount")))))))

                // /ashes dialogue <node_id>
                .then(Commands.literal("dialogue")
                        .then(Commands.argument("node_id", StringArgumentType.word())
                                .suggests(DIALOGUE_SUGGESTIONS)
                                .executes(ctx -> openDialogue(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "node_id")))
                                .then(Commands.argument("targets", EntityArgument.players())
                                        .executes(ctx -> forTargets(ctx.getSource(),
                                                EntityArgument.getPlayers(ctx, "targets"),
                                                s -> openDialogue(s, StringArgumentType.getString(ctx, "node_id")))))))

                // /ashes cutscene <title> <subtitle> <flashback> [targets]
                .then(Commands.literal("cutscene")
                        .then(Commands.argument("title", StringArgumentType.string())
                                .then(Commands.argument("subtitle", StringArgumentType.string())
                                        .then(Commands.argument("flashback", BoolArgumentType.bool())
                                                .executes(ctx -> playCutscene(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "title"),
                                                        StringArgumentType.getString(ctx, "subtitle"),
                                                        BoolArgumentType.getBool(ctx, "flashback")))
                                                .then(Commands.argument("targets", EntityArgument.players())
                                                        .executes(ctx -> forTargets(ctx.getSource(),
                                                                EntityArgument.getPlayers(ctx, "targets"),
                                                                s -> playCutscene(s,
                                                                        StringArgumentType.getString(ctx, "title"),
                                                                        StringArgumentType.getString(ctx, "subtitle"),
                                                                        BoolArgumentType.getBool(ctx, "flashback")))))))))

                // /ashes tp <isle>
                .then(Commands.literal("tp")
                        .then(Commands.argument("isle", StringArgumentType.word())
                                .suggests(ISLE_SUGGESTIONS)
                                .executes(ctx -> teleportIsle(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "isle")))
                                .then(Commands.argument("targets", EntityArgument.players())
                                        .executes(ctx -> forTargets(ctx.getSource(),
                                                EntityArgument.getPlayers(ctx, "targets"),
                                                s -> teleportIsle(s, StringArgumentType.getString(ctx, "isle")))))))

                // /ashes trust add <delta> | set <value> | <delta-token>
                .then(Commands.literal("trust")
                        .then(Commands.literal("add")
                                .then(Commands.argument("amount", IntegerArgumentType.integer(-20, 20))
                                        .executes(ctx -> adjustTrust(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "amount")))
                                        .then(Commands.argument("targets", EntityArgument.players())
                                                .executes(ctx -> forTargets(ctx.getSource(),
                                                        EntityArgument.getPlayers(ctx, "targets"),
                                                        s -> adjustTrust(s, IntegerArgumentType.getInteger(ctx, "amount")))))))
                        .then(Commands.literal("set")
                                .then(Commands.argument("amount", IntegerArgumentType.integer(0, 50))
                                        .executes(ctx -> setTrust(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "amount")))
                                        .then(Commands.argument("targets", EntityArgument.players())
                                                .executes(ctx -> forTargets(ctx.getSource(),
                                                        EntityArgument.getPlayers(ctx, "targets"),
                                                        s -> setTrust(s, IntegerArgumentType.getInteger(ctx, "amount")))))))
                        .then(Commands.argument("delta", IntegerArgumentType.integer(-20, 20))
                                .executes(ctx -> adjustTrust(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "delta")))
                                .then(Commands.argument("targets", EntityArgument.players())
                                        .executes(ctx -> forTargets(ctx.getSource(),
                                                EntityArgument.getPlayers(ctx, "targets"),
                                                s -> adjustTrust(s, IntegerArgumentType.getInteger(ctx, "delta")))))))

                // /ashes kit
                .then(Commands.literal("kit")
                        .executes(ctx -> giveStarterKit(ctx.getSource()))
                        .then(Commands.argument("targets", EntityArgument.players())
                                .executes(ctx -> forTargets(ctx.getSource(),
                                        EntityArgument.getPlayers(ctx, "targets"),
                                        AshesCommand::giveStarterKit))))

                // /ashes gearup — QA: full Regalia, Awakened Blade, Seals, 35 levels
                .then(Commands.literal("gearup")
                        .executes(ctx -> gearUpForQa(ctx.getSource()))
                        .then(Commands.argument("targets", EntityArgument.players())
                                .executes(ctx -> forTargets(ctx.getSource(),
                                        EntityArgument.getPlayers(ctx, "targets"),
                                        AshesCommand::gearUpForQa))))

                // /ashes waystones unlock_all
                .then(Commands.literal("waystones")
                        .then(Commands.literal("unlock_all")
                                .executes(ctx -> unlockAllWaystones(ctx.getSource()))
                                .then(Commands.argument("targets", EntityArgument.players())
                                        .executes(ctx -> forTargets(ctx.getSource(),
                                                EntityArgument.getPlayers(ctx, "targets"),
                                                AshesCommand::unlockAllWaystones)))))

                // /ashes prologue
                .then(Commands.literal("prologue")
                        .executes(ctx -> startPrologue(ctx.getSource()))
                        .then(Commands.argument("targets", EntityArgument.players())
                                .executes(ctx -> forTargets(ctx.getSource(),
                                        EntityArgument.getPlayers(ctx, "targets"),
                                        AshesCommand::startPrologue))))

                // /ashes rebuild <isle>
                .then(Commands.literal("rebuild")
                        .then(Commands.argument("isle", StringArgumentType.word())
                                .suggests(REBUILD_SUGGESTIONS)
                                .executes(ctx -> rebuildIsle(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "isle")))))

                // /ashes spawnboss <name> | /ashes boss <name>
                .then(Commands.literal("spawnboss")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests((ctx, b) -> SharedSuggestionProvider.suggest(
                                        List.of("emberwarden", "tidecaller", "stonebreaker",
                                                "galewraith", "cinder", "orrin"), b))
                                .executes(ctx -> spawnBoss(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "name")))))
                .then(Commands.literal("boss")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests((ctx, b) -> SharedSuggestionProvider.suggest(
                                        List.of("emberwarden", "tidecaller", "stonebreaker",
                                                "galewraith", "cinder", "orrin"), b))
                                .executes(ctx -> spawnBoss(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "name")))))

                // /ashes sky <dark|normal>
                .then(Commands.literal("sky")
                        .then(Commands.argument("state", StringArgumentType.word())
                                .suggests((ctx, b) -> SharedSuggestionProvider.suggest(
                                        List.of("dark", "normal"), b))
                                .executes(ctx -> setSeason2Sky(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "state")))))

                // /ashes resetcd | cd
                .then(Commands.literal("resetcd")
                        .executes(ctx -> resetCooldownsAndFocus(ctx.getSource()))
                        .then(Commands.argument("targets", EntityArgument.players())
                                .executes(ctx -> forTargets(ctx.getSource(),
                                        EntityArgument.getPlayers(ctx, "targets"),
                                        AshesCommand::resetCooldownsAndFocus))))
                .then(Commands.literal("cd")
                        .executes(ctx -> resetCooldownsAndFocus(ctx.getSource()))
                        .then(Commands.argument("targets", EntityArgument.players())
                                .executes(ctx -> forTargets(ctx.getSource(),
                                        EntityArgument.getPlayers(ctx, "targets"),
                                        AshesCommand::resetCooldownsAndFocus))))

                // /ashes reset
                .then(Commands.literal("reset")
                        .executes(ctx -> resetCampaign(ctx.getSource()))
                        .then(Commands.argument("targets", EntityArgument.players())
                                .executes(ctx -> forTargets(ctx.getSource(),
                                        EntityArgument.getPlayers(ctx, "targets"),
                                        AshesCommand::resetCampaign)))));
    }

    // ── Command implementations ──

    private static int forTargets(CommandSourceStack source,
                                  Collection<ServerPlayer> targets,
                                  java.util.function.Function<CommandSourceStack, Integer> action) {
        // Counts only the targets whose action returned a positive result. The count doubles as
        // the command's return value, so zero successes makes the whole command report failure.
        int successes = 0;
        for (ServerPlayer target : targets) {
            // withEntity copies the source with the target as its entity. The action's player
            // check therefore sees the target, while its sendSuccess and sendFailure messages
            // still go to the caller's output.
            CommandSourceStack targetSource = source.withEntity(target);
            int result = action.apply(targetSource);
            if (result > 0) {
                successes++;
                // A reference comparison. A player who targets themself gets no extra notice. When
                // the console issues the command, getEntity() is null, so every successful target
                // is told.
                if (source.getEntity() != target) {
                    target.sendSystemMessage(
                            Component.literal("An admin command updated your Ashes campaign state."));
                }
            }
        }
        // Copied into a final local because the message lambda below can only capture an
        // effectively final variable, and successes changes inside the loop.
        final int count = successes;
        // With three targets and one failure, successes is 2, the message reads "Applied command
        // to 2 players.", and 2 is returned. With zero successes no summary is sent, and the
        // failures are left to the messages from each action.
        if (count > 0) {
            source.sendSuccess(
                    () -> Component.literal("Applied command to " + count + (count == 1 ? " player" : " players") + "."),
                    true);
        }
        return successes;
    }

    /** Set the Season 2 Overworld sky and push world state to all clients. */
    private static int setSeason2Sky(CommandSourceStack source, String state) {
        // The match is case-insensitive, so "DARK" and "Normal" are both accepted. Any other word
        // is reported and returns 0 before the server is touched.
        boolean dark;
        if (state.equalsIgnoreCase("dark")) {
            dark = true;
        } else if (state.equalsIgnoreCase("normal")) {
            dark = false;
        } else {
            source.sendFailure(Component.literal("Expected dark or normal."));
            return 0;
        }
        // Needs only a server, not a player. That is why this command has no targets argument and
        // works from the console.
        if (source.getServer() == null) return 0;
        // The flag is stored before broadcastWorldState is called, so the broadcast is sent after
        // the change. Swapping these two lines would reverse that order.
        com.welrato.trusting.data.CampaignSavedData.get(source.getServer()).setSeason2DarkSky(dark);
        com.welrato.trusting.network.ModNetwork.broadcastWorldState(source.getServer());
        source.sendSuccess(() -> Component.literal(
                "Season 2 Overworld sky set to " + (dark ? "dark" : "normal") + "."), true);
        return 1;
    }

    /** Clears active ability cooldowns and restores focus to 100 in a
     *  single operation. */
    private static int resetCooldownsAndFocus(CommandSourceStack source) {
        // Without a player entity, for example the console with no targets, this returns 0 without
        // sending a failure message.
        if (!(source.getEntity() instanceof ServerPlayer player) || player.getServer() == null) return 0;
        // Both edits go in one mutateAndSync lambda, so the cooldown clear and the focus refill
        // are applied as a single edit.
        CampaignSavedData.get(player.getServer()).mutateAndSync(player, data -> {
            data.getCooldownTicks().clear();
            data.setFocus(PlayerCampaignData.MAX_FOCUS);
        });
        source.sendSuccess(() -> Component.translatable("command.ashes.resetcd"), true);
        return 1;
    }

    /**
     * Rebuilds the player's progression to fit the chosen act instead of changing only the act
     * field. The result returned by CampaignAct.byName is used without a null check.
     */
    private static int setAct(CommandSourceStack source, String actName) {
        if (!(source.getEntity() instanceof ServerPlayer player) || player.getServer() == null) return 0;
        CampaignAct act = CampaignAct.byName(actName);
        // The edit first locks every element. The ordinal checks then layer on grants, each
        // building on the one before. Example for ACT2_EARTH: the prologue is marked done and
        // sera_intro_done completed; FIRE, WATER and EARTH are unlocked; FIRE and WATER are
        // mastered; boss_emberwarden and boss_tidecaller are completed. The checks at ACT3_AIR and
        // above add nothing.
        CampaignSavedData.get(player.getServer()).mutateAndSync(player, data -> {
            data.setCurrentAct(act);
            // Reset element state to match the act so gameplay is coherent.
            data.lockAllElements();
            if (act != CampaignAct.PROLOGUE) {
                data.setPrologueCompleted(true);
                data.completeObjective("sera_intro_done");
            }
            // These ordinal comparisons rely on the order in which the CampaignAct constants are
            // declared. Reordering that enum changes what each act grants here.
            if (act.ordinal() >= CampaignAct.ACT1_FIRE.ordinal()) {
                data.unlockElement(ElementType.FIRE);
            }
            if (act.ordinal() >= CampaignAct.ACT2_WATER.ordinal()) {
                data.unlockElement(ElementType.WATER);
                data.masterElement(ElementType.FIRE);
                data.completeObjective("boss_emberwarden");
            }
            if (act.ordinal() >= CampaignAct.ACT2_EARTH.ordinal()) {
                data.unlockElement(ElementType.EARTH);
                data.masterElement(ElementType.WATER);
                data.completeObjective("boss_tidecaller");
            }
            if (act.ordinal() >= CampaignAct.ACT3_AIR.ordinal()) {
                data.unlockElement(ElementType.AIR);
                data.masterElement(ElementType.EARTH);
                data.completeObjective("boss_stonebreaker");
            }
            if (act.ordinal() >= CampaignAct.ACT4_SKY.ordinal()) {
                data.unlockElement(ElementType.SKY);
                data.masterElement(ElementType.AIR);
                data.completeObjective("boss_galewraith");
                data.completeObjective("citadel_post_air_debrief");
            }
            // Whether an act counts as post-story is decided by isPostStory, not by its ordinal.
            // Such an act also masters SKY and completes ending_reached.
            if (act.isPostStory()) {
                data.masterElement(ElementType.SKY);
                data.completeObjective("ending_reached");
            }
            // Runs inside the lambda, after all the grants above, so the advancement check sees
            // the fully edited data.
            ModAdvancements.checkMasteryAdvancements(player, data);
        });
        // Runs after the edit, outside the lambda, and only when the target act is exactly
        // ACT4_SKY.
        if (act == CampaignAct.ACT4_SKY) {
            EndingSequenceManager.cleanupAct4Encounter(player.serverLevel(), player);
        }
        // The Awakened Focus is handed out for every act, PROLOGUE included, unless the player
        // already carries one.
        giveIfMissing(player, ModItems.AWAKENED_FOCUS.get());
        source.sendSuccess(() -> Component.translatable("command.ashes.act_set", act.name()), true);
        return 1;
    }

    /**
     * Reached directly through unlockall and through "unlock all". It grants the same result to
     * the caller or to each target.
     */
    private static int unlockAll(CommandSourceStack source) {
        if (!(source.getEntity() instanceof ServerPlayer player) || player.getServer() == null) return 0;
        CampaignSavedData.get(player.getServer()).mutateAndSync(player, data -> {
            // Only castable types are unlocked and mastered. Any non-castable ElementType
            // constants are skipped here and rejected by unlockElement.
            for (ElementType t : ElementType.values()) {
                if (t.isCastable()) {
                    data.unlockElement(t);
                    data.masterElement(t);
                }
            }
            // The active element is set to FIRE no matter what was active before. The objectives
            // and cosmetics below are added to whatever the player already has.
            data.setActiveElement(ElementType.FIRE);
            data.setFocus(PlayerCampaignData.MAX_FOCUS);
            data.setPrologueCompleted(true);
            data.completeObjective("sera_intro_done");
            data.completeObjective("tutorial_fire_dummies");
            data.completeObjective("fire_tutorial_done");
            data.completeObjective("waystone_all");
            data.unlockCosmetic("ash_trail");
            data.unlockCosmetic("tide_wings");
            data.unlockCosmetic("stone_armor");
            data.unlockCosmetic("cloud_dash");
            data.unlockCosmetic("cracked_lantern");
            data.setAshTrailEnabled(true);
            ModAdvancements.checkMasteryAdvancements(player, data);
        });
        // Each grant checks the whole inventory first, so running the command twice gives no
        // duplicates.
        giveIfMissing(player, ModItems.AWAKENED_FOCUS.get());
        giveIfMissing(player, ModItems.CRACKED_LANTERN.get());
        giveIfMissing(player, ModItems.ASH_TRAIL_CHARM.get());
        giveIfMissing(player, ModItems.TIDE_WINGS.get());
        giveIfMissing(player, ModItems.CLOUD_DASH_CHARM.get());
        giveIfMissing(player, ModItems.STONE_HELMET.get());
        giveIfMissing(player, ModItems.STONE_CHESTPLATE.get());
        giveIfMissing(player, ModItems.STONE_LEGGINGS.get());
        giveIfMissing(player, ModItems.STONE_BOOTS.get());
        source.sendSuccess(() -> Component.translatable("command.ashes.unlock_all"), true);
        return 1;
    }

    private static int unlockElement(CommandSourceStack source, String elemName) {
        // Checked before the player check, so "all" falls through to unlockAll, which does its own
        // player check.
        if ("all".equalsIgnoreCase(elemName)) {
            return unlockAll(source);
        }
        if (!(source.getEntity() instanceof ServerPlayer player) || player.getServer() == null) return 0;
        ElementType type = ElementType.byName(elemName);
        // Covers both typo names and real types that are not castable. Either way the typed text
        // is echoed back in the failure message.
        if (!type.isCastable()) {
            source.sendFailure(Component.translatable("command.ashes.unknown_element", elemName));
            return 0;
        }
        // Unlike unlockAll, this does not master the element. It also makes the new element the
        // active one, replacing the current choice.
        CampaignSavedData.get(player.getServer()).mutateAndSync(player, data -> {
            data.unlockElement(type);
            data.setActiveElement(type);
            ModAdvancements.checkMasteryAdvancements(player, data);
        });
        source.sendSuccess(() -> Component.translatable(
                "command.ashes.unlock_element",
                Component.translatable(type.getTranslationKey())), true);
        return 1;
    }

    /**
     * amount is already limited to 0..MAX_FOCUS by the argument type. The feedback passes false,
     * so it is not shown to other operators.
     */
    private static int setFocus(CommandSourceStack source, int amount) {
        if (!(source.getEntity() instanceof ServerPlayer player) || player.getServer() == null) return 0;
        CampaignSavedData.get(player.getServer()).mutateAndSync(player, data -> data.setFocus(amount));
        source.sendSuccess(() -> Component.translatable("command.ashes.focus_set", amount), false);
        return 1;
    }

    private static int openDialogue(CommandSourceStack source, String nodeId) {
        // No server check here: openDialogue needs only the player. A missing or unknown node
        // shows up as a false return and becomes a failure message.
        if (!(source.getEntity() instanceof ServerPlayer player)) return 0;
        if (!DialogueRegistry.openDialogue(player, nodeId)) {
            source.sendFailure(Component.translatable("command.ashes.unknown_dialogue", nodeId));
            return 0;
        }
        // On success no feedback is sent. The caller sees only what the dialogue opens.
        return 1;
    }

    /**
     * title and subtitle are used as translation keys, so a key with no translation is shown as
     * its raw text. The third line always uses the fixed command_default_line key. No success
     * message is sent.
     */
    private static int playCutscene(CommandSourceStack source, String title, String subtitle, boolean flashback) {
        if (!(source.getEntity() instanceof ServerPlayer player)) return 0;
        ModNetwork.sendToPlayer(player, new S2CPlayCutsceneOverlayPacket(
                Component.translatable(title),
                Component.translatable(subtitle),
                Component.translatable("cutscene.ashes.command_default_line"),
                110,
                flashback));
        return 1;
    }

    /**
     * Teleports the player to an isle, to the Hearth cave entrance (building
     * the Hearth isle and carving the cave first), or back to the Overworld.
     */
    private static int teleportIsle(CommandSourceStack source, String isleName) {
        // The name is checked against "overworld", then "hearth_cave", then the IsleId ids, in
        // that order. An isle whose id matched one of the first two words would therefore never be
        // reached by id.
        if (!(source.getEntity() instanceof ServerPlayer player) || player.getServer() == null) return 0;
        if ("overworld".equalsIgnoreCase(isleName)) {
            // If teleportToOverworld returns false, the command returns 0 without a message of its
            // own.
            if (FloatingIslesDimension.teleportToOverworld(player)) {
                source.sendSuccess(() -> Component.literal(
                        "Teleported " + player.getGameProfile().getName() + " to the Overworld."), true);
                return 1;
            }
            return 0;
        }
        if ("hearth_cave".equalsIgnoreCase(isleName)) {
            // The Isles level is null when that dimension is not loaded, and that case is reported
            // instead of teleporting.
            ServerLevel islesLevel = player.getServer().getLevel(FloatingIslesDimension.DIMENSION_KEY);
            if (islesLevel == null) {
                source.sendFailure(Component.translatable("message.ashes.dimension_not_loaded"));
                return 0;
            }
            // The island is made sure to exist before the cave is carved, and both finish before
            // the teleport, so the player arrives at a carved entrance.
            IslandBuilder.ensureIslandBuilt(islesLevel, FloatingIslesDimension.IsleId.HEARTH_VILLAGE);
            IslandBuilder.carveHearthCaveAndStairs(islesLevel);
            // The +0.5 centres the player on the block in X, the +0.1 lifts them just off the
            // floor, and the -2.5 puts them two and a half blocks on the north side. Example: an
            // entry at (10, 64, 20) gives (10.5, 64.1, 17.5).
            double x = IslandBuilder.HEARTH_CAVE_ENTRY.getX() + 0.5;
            double y = IslandBuilder.HEARTH_CAVE_ENTRY.getY() + 0.1;
            double z = IslandBuilder.HEARTH_CAVE_ENTRY.getZ() - 2.5;
            // Yaw 0 faces south, toward +Z, so a player placed on the north side faces the
            // entrance. The pitch of 18 tilts the view slightly downward.
            if (FloatingIslesDimension.safeTeleport(player, FloatingIslesDimension.DIMENSION_KEY, x, y, z, 0.0F, 18.0F)) {
                source.sendSuccess(() -> Component.translatable(
                        "command.ashes.teleported_hearth_cave",
                        IslandBuilder.HEARTH_CAVE_ENTRY.toShortString()), true);
                return 1;
            }
            return 0;
        }
        // An unknown id gives a null result, which is reported with the typed name.
        FloatingIslesDimension.IsleId isle = FloatingIslesDimension.IsleId.byId(isleName);
        if (isle == null) {
            source.sendFailure(Component.translatable("command.ashes.unknown_isle", isleName));
            return 0;
        }
        if (FloatingIslesDimension.teleportToIsle(player, isle)) {
            source.sendSuccess(() -> Component.translatable(
                    "command.ashes.teleported_isle",
                    Component.translatable(isle.getTranslationKey())), true);
            return 1;
        }
        return 0;
    }

    /**
     * addTrust works on the value already stored, so repeated calls add up. The limits of -20..20
     * apply to each call, not to the total.
     */
    private static int adjustTrust(CommandSourceStack source, int delta) {
        if (!(source.getEntity() instanceof ServerPlayer player) || player.getServer() == null) return 0;
        CampaignSavedData.get(player.getServer()).mutateAndSync(player, data -> data.addTrust(delta));
        // The score is read back after the edit, so the message shows the value addTrust actually
        // stored, not the delta that was asked for.
        int current = CampaignSavedData.get(player.getServer()).getOrCreatePlayerData(player.getUUID()).getTrustScore();
        source.sendSuccess(() -> Component.translatable("command.ashes.trust_now", current), false);
        return 1;
    }

    private static int setTrust(CommandSourceStack source, int amount) {
        if (!(source.getEntity() instanceof ServerPlayer player) || player.getServer() == null) return 0;
        // Replaces the score outright with a value in 0..50, regardless of its previous value.
        CampaignSavedData.get(player.getServer()).mutateAndSync(player, data -> data.setTrustScore(amount));
        source.sendSuccess(() -> Component.translatable("command.ashes.trust_set", amount), false);
        return 1;
    }

    /**
     * Hands out items only and leaves campaign data untouched, which is why no server is needed.
     */
    private static int giveStarterKit(CommandSourceStack source) {
        if (!(source.getEntity() instanceof ServerPlayer player)) return 0;
        giveIfMissing(player, ModItems.AWAKENED_FOCUS.get());
        giveIfMissing(player, ModItems.CRACKED_LANTERN.get());
        source.sendSuccess(() -> Component.translatable("command.ashes.starter_kit"), false);
        return 1;
    }

    /**
     * QA: endgame loadout in one command — equips the Awakened Regalia and
     * gives the Awakened Blade, the Awakened Focus, both lanterns, all four
     * Seals, and 35 levels. Does <em>not</em> touch campaign progression; use
     * {@link #unlockAll(CommandSourceStack)} separately if you need techniques
     * unlocked too.
     */
    private static int gearUpForQa(CommandSourceStack source) {
        if (!(source.getEntity() instanceof ServerPlayer player)) return 0;
        // giveExperienceLevels adds to the current level, so each run adds another 35 on top of
        // what the player has.
        player.giveExperienceLevels(35);
        // setItemSlot overwrites each armour slot, so anything worn there before is replaced
        // rather than moved to the inventory.
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.AWAKENED_REGALIA_HELMET.get()));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.AWAKENED_REGALIA_CHESTPLATE.get()));
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.AWAKENED_REGALIA_LEGGINGS.get()));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.AWAKENED_REGALIA_BOOTS.get()));
        giveIfMissing(player, ModItems.AWAKENED_BLADE.get());
        giveIfMissing(player, ModItems.AWAKENED_FOCUS.get());
        giveIfMissing(player, ModItems.WAYFARER_LANTERN.get());
        giveIfMissing(player, ModItems.CRACKED_LANTERN.get());
        giveIfMissing(player, ModItems.EMBER_SEAL.get());
        giveIfMissing(player, ModItems.TIDE_SEAL.get());
        giveIfMissing(player, ModItems.QUAKE_SEAL.get());
        giveIfMissing(player, ModItems.TEMPEST_SEAL.get());
        source.sendSuccess(() -> Component.translatable("command.ashes.gear_qa"), true);
        return 1;
    }

    /**
     * Marks only the waystone_all objective, the same one that unlockAll completes. No other
     * campaign data is changed.
     */
    private static int unlockAllWaystones(CommandSourceStack source) {
        if (!(source.getEntity() instanceof ServerPlayer player) || player.getServer() == null) return 0;
        CampaignSavedData.get(player.getServer()).mutateAndSync(
                player, data -> data.completeObjective("waystone_all"));
        source.sendSuccess(() -> Component.translatable("command.ashes.waystones_unlocked"), true);
        return 1;
    }

    /**
     * Read-only: the data comes from getOrCreatePlayerData, not through mutateAndSync. The
     * collections are printed with toString, and the feedback is not broadcast.
     */
    private static int showStatus(CommandSourceStack source) {
        if (!(source.getEntity() instanceof ServerPlayer player) || player.getServer() == null) return 0;
        PlayerCampaignData data = CampaignSavedData.get(player.getServer()).getOrCreatePlayerData(player.getUUID());
        source.sendSuccess(() -> Component.translatable(
                "command.ashes.status",
                data.getCurrentAct().name(),
                data.getTrustScore(),
                Component.translatable(data.getActiveElement().getTranslationKey()),
                data.getUnlockedElements().toString(),
                data.getStoryChoices().toString(),
                data.getCompletedObjectives().toString()), false);
        return 1;
    }

    private static int startPrologue(CommandSourceStack source) {
        if (!(source.getEntity() instanceof ServerPlayer player)) return 0;
        // The outcome is left entirely to PrologueSequenceManager. This method always returns 1
        // once the source is a player, and it sends no feedback.
        PrologueSequenceManager.startPrologueFlashback(player);
        return 1;
    }

    /**
     * Forces a rebuild of one isle, or of every isle with {@code all}, in the
     * Isles dimension.
     */
    private static int rebuildIsle(CommandSourceStack source, String isleName) {
        // Needs only a server, not a player, so it works from the console. It has no targets
        // argument because it acts on the world.
        if (source.getServer() == null) return 0;
        ServerLevel targetLevel = source.getServer().getLevel(FloatingIslesDimension.DIMENSION_KEY);
        if (targetLevel == null) {
            source.sendFailure(Component.translatable("message.ashes.dimension_not_loaded"));
            return 0;
        }
        // Every IsleId is rebuilt in declaration order. count is incremented once per constant, so
        // the reported number always equals IsleId.values().length.
        if ("all".equalsIgnoreCase(isleName)) {
            int count = 0;
            for (FloatingIslesDimension.IsleId isle : FloatingIslesDimension.IsleId.values()) {
                rebuildSingleIsleSafely(targetLevel, isle);
                count++;
            }
            // The final copy is needed only so the message lambda can capture the count.
            final int finalCount = count;
            source.sendSuccess(() -> Component.translatable("command.ashes.rebuilt_all", finalCount), true);
            return 1;
        }
        FloatingIslesDimension.IsleId isle = FloatingIslesDimension.IsleId.byId(isleName);
        if (isle == null) {
            source.sendFailure(Component.translatable("command.ashes.unknown_isle", isleName));
            return 0;
        }
        rebuildSingleIsleSafely(targetLevel, isle);
        // The Hearth village message also gives the cave entry and the chamber centre, which lets
        // the caller check the carved area after the rebuild.
        if (isle == FloatingIslesDimension.IsleId.HEARTH_VILLAGE) {
            source.sendSuccess(() -> Component.translatable("command.ashes.rebuilt_hearth",
                    Component.translatable(isle.getTranslationKey()),
                    IslandBuilder.HEARTH_CAVE_ENTRY.toShortString(),
                    IslandBuilder.HEARTH_CAVE_CHAMBER_CENTER.toShortString()), true);
        } else {
            source.sendSuccess(() -> Component.translatable("command.ashes.rebuilt_isle",
                    Component.translatable(isle.getTranslationKey())), true);
        }
        return 1;
    }

    /**
     * Rebuilds one isle while keeping nearby players safe: players within 72
     * blocks of the isle's spawn anchor have their motion and fall distance
     * cleared first, and any of them left without headroom or a floor
     * afterwards is moved back onto the anchor.
     */
    private static void rebuildSingleIsleSafely(ServerLevel targetLevel, FloatingIslesDimension.IsleId isle) {
        // The comparison uses the squared distance against 72 * 72 = 5184, so no square root is
        // taken, and the Y difference counts too. Example: a player offset by (50, 0, 50) gives
        // 5000 and is included. One offset by (60, 0, 45) gives 5625 and is left out. Only players
        // in targetLevel are checked.
        BlockPos anchor = isle.getSpawnPos();
        List<ServerPlayer> nearbyPlayers = targetLevel.getPlayers(
                sp -> sp.blockPosition().distSqr(anchor) <= 72.0 * 72.0);
        // Motion and fall distance are cleared before the blocks change, so a player whose footing
        // is replaced does not keep earlier momentum or built-up fall distance.
        for (ServerPlayer sp : nearbyPlayers) {
            sp.setDeltaMovement(0.0, 0.0, 0.0);
            sp.fallDistance = 0.0f;
        }
        IslandBuilder.forceRebuild(targetLevel, isle);
        for (ServerPlayer sp : nearbyPlayers) {
            // The check runs after forceRebuild against the new blocks: feet and head blocks must
            // be air and the block below must not be. Example: if stone now fills the feet block,
            // headRoom is false and the player is moved to the anchor centre, 0.2 above it,
            // keeping their yaw and pitch.
            BlockPos feet = sp.blockPosition();
            boolean headRoom = targetLevel.getBlockState(feet).isAir()
                    && targetLevel.getBlockState(feet.above()).isAir();
            boolean hasFloor = !targetLevel.getBlockState(feet.below()).isAir();
            if (!headRoom || !hasFloor) {
                sp.teleportTo(targetLevel,
                        anchor.getX() + 0.5, anchor.getY() + 0.2, anchor.getZ() + 0.5,
                        sp.getYRot(), sp.getXRot());
            }
            // Cleared for every nearby player, teleported or not, so any fall counted during the
            // rebuild or the move is dropped.
            sp.fallDistance = 0.0f;
        }
    }

    /**
     * Summon a boss six blocks in front of the issuing player, facing them.
     */
    private static int spawnBoss(CommandSourceStack source, String bossName) {
        if (!(source.getEntity() instanceof ServerPlayer player)) return 0;
        ServerLevel level = player.serverLevel();
        // Names are lower-cased first, so "Cinder" and "CINDER" work. Unknown names give null. A
        // create call that returns null lands in the same failure branch.
        Mob boss = switch (bossName.toLowerCase()) {
            case "emberwarden" -> ModEntities.EMBERWARDEN.get().create(level);
            case "tidecaller" -> ModEntities.TIDECALLER.get().create(level);
            case "stonebreaker" -> ModEntities.STONEBREAKER.get().create(level);
            case "galewraith" -> ModEntities.GALEWRAITH.get().create(level);
            case "cinder" -> ModEntities.CINDER_BOSS.get().create(level);
            case "orrin" -> ModEntities.ORRIN_BOSS.get().create(level);
            default -> null;
        };
        if (boss == null) {
            source.sendFailure(Component.translatable("command.ashes.unknown_boss", bossName));
            return 0;
        }
        // The look vector includes pitch, but only its X and Z are used, and the height comes from
        // the player's own Y. Looking straight up or down shortens the horizontal offset toward
        // zero, so the boss can appear on top of the player.
        Vec3 pos = player.position().add(player.getLookAngle().scale(6.0));
        // Adding 180 to the player's yaw turns the boss back toward the player. The pitch is set
        // to 0.
        boss.moveTo(pos.x, player.getY(), pos.z, player.getYRot() + 180f, 0);
        level.addFreshEntity(boss);
        source.sendSuccess(() -> Component.translatable("command.ashes.summoned_boss",
                boss.getName()), true);
        return 1;
    }

    private static int resetCampaign(CommandSourceStack source) {
        if (!(source.getEntity() instanceof ServerPlayer player) || player.getServer() == null) return 0;
        // reset() is followed by an explicit setCurrentAct(PROLOGUE), so the act is PROLOGUE
        // whatever reset() leaves there. Items and the world are left as they are.
        CampaignSavedData.get(player.getServer()).mutateAndSync(player, data -> {
            data.reset();
            data.setCurrentAct(CampaignAct.PROLOGUE);
        });
        source.sendSuccess(() -> Component.translatable("command.ashes.reset_campaign"), true);
        return 1;
    }

    private static void giveIfMissing(ServerPlayer player, Item item) {
        // Scans every slot the inventory reports, and any stack of the item counts, whatever its
        // size or data. Only when no slot matches is a single-item stack added through
        // Inventory.add.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(item)) return;
        }
        player.getInventory().add(new ItemStack(item));
    }
}
