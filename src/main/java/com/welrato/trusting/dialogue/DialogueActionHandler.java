/*
 * Turns a dialogue action id into game effects for one player and that player's campaign data.
 * Three prefixed forms carry an argument after the colon (a trust amount, an element name, an
 * objective id). They are matched first, and each returns before the fixed-id switch; any other id
 * must match a switch case exactly, or only a warning is logged. Cases write story choices, acts
 * and objectives into PlayerCampaignData, send cutscene overlay packets, teleport through
 * FloatingIslesDimension, or hand off to the prologue and ending sequence managers. Within a case
 * the call order is fixed; for example, each epilogue updates data before its overlay is sent and
 * before post-credits are scheduled.
 */
package com.welrato.trusting.dialogue;

import com.welrato.trusting.AshesMod;
import com.welrato.trusting.data.CampaignAct;
import com.welrato.trusting.data.ElementType;
import com.welrato.trusting.data.PlayerCampaignData;
import com.welrato.trusting.entity.boss.CinderBossEntity;
import com.welrato.trusting.event.EndingSequenceManager;
import com.welrato.trusting.event.PrologueSequenceManager;
import com.welrato.trusting.network.ModNetwork;
import com.welrato.trusting.network.S2CPlayCutsceneOverlayPacket;
import com.welrato.trusting.registry.ModDataComponents;
import com.welrato.trusting.registry.ModItems;
import com.welrato.trusting.world.FloatingIslesDimension;

import java.util.List;
import java.util.Locale;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Executes dialogue option side effects (unlocks, cutscenes, flow transitions).
 */
public final class DialogueActionHandler {

    /**
     * Holds only static methods, so creating instances is blocked.
     */
    private DialogueActionHandler() {}

    /**
     * Runs the effect named by actionId. A null or blank id, or a missing player or data, does
     * nothing. Bad arguments to a prefixed id are dropped silently rather than logged.
     */
    public static void execute(
            String actionId,
            ServerPlayer player,
            PlayerCampaignData data
    ) {
        if (actionId == null || actionId.isBlank() || player == null || data == null) {
            return;
        }

        // Example: "grant_trust:5" parses 5 and passes it to addTrust, and "grant_trust:-3" passes
        // -3. The argument is not trimmed, so "grant_trust: 5" fails to parse and does nothing.
        if (actionId.startsWith("grant_trust:")) {
            try {
                int amount = Integer.parseInt(actionId.substring("grant_trust:".length()));
                data.addTrust(amount);
            } catch (NumberFormatException ignored) {
            }
            return;
        }

        if (actionId.startsWith("unlock_element:")) {
            // Example: "unlock_element: fire " becomes "FIRE" after trimming and Locale.ROOT
            // upper-casing, so case and surrounding spaces do not matter.
            String elemName = actionId.substring("unlock_element:".length()).trim().toUpperCase(Locale.ROOT);
            try {
                ElementType element = ElementType.valueOf(elemName);
                // Only castable elements are unlocked and also made active. A name that is not a
                // constant makes valueOf throw IllegalArgumentException, which is ignored.
                if (element.isCastable()) {
                    data.unlockElement(element);
                    data.setActiveElement(element);
                }
            } catch (IllegalArgumentException ignored) {
            }
            return;
        }

        if (actionId.startsWith("complete_objective:")) {
            String obj = actionId.substring("complete_objective:".length()).trim();
            // An id that is empty after trimming, such as "complete_objective:  ", completes
            // nothing.
            if (!obj.isBlank()) {
                data.completeObjective(obj);
            }
            return;
        }

        // Fixed ids must match exactly, including case. Prefixed ids never reach this switch
        // because each prefix branch returns first.
        switch (actionId) {
            // Act 1 — Fire
            case "unlock_fire_act1" -> {
                data.unlockElement(ElementType.FIRE);
                data.setActiveElement(ElementType.FIRE);
                data.setCurrentAct(CampaignAct.ACT1_FIRE);
            }
            case "teleport_cinder_reach" -> {
                ModNetwork.sendToPlayer(
                        player,
                        new S2CPlayCutsceneOverlayPacket(
                                "cutscene.ashes.act1.title",
                                "cutscene.ashes.act1.subtitle",
                                "cutscene.ashes.act1.line",
                                100,
                                true
                        )
                );
                // The act 1 overlay packet is sent before the teleport call.
                FloatingIslesDimension.teleportToIsle(player, FloatingIslesDimension.IsleId.CINDER_REACH);
            }

            // Prologue flow
            case "check_prologue_chores" -> PrologueSequenceManager.checkPrologueChoresComplete(player);
            case "trigger_night_of_hearth" -> PrologueSequenceManager.triggerNightOfHearth(player);
            case "finish_prologue" -> PrologueSequenceManager.finishPrologueAndEnterCinderReach(player);
            case "spawn_cinder_reach_patrol" -> PrologueSequenceManager.spawnCinderReachEscapePatrol(player);

            // Travel between isles and the overworld
            case "travel_rebel_citadel" -> FloatingIslesDimension.teleportToIsle(
                    player,
                    FloatingIslesDimension.IsleId.REBEL_CITADEL
            );
            case "descend_overworld" -> {
                // The lantern is handed over before the player leaves the isles, and only if no
                // inventory slot already holds one.
                giveIfMissing(player, ModItems.WAYFARER_LANTERN.get());
                FloatingIslesDimension.teleportToOverworld(player);
            }
            case "give_wayfarer_lantern" -> giveIfMissing(player, ModItems.WAYFARER_LANTERN.get());
            case "teleport_overworld" -> FloatingIslesDimension.teleportToOverworld(player);

            // Betrayal
            case "give_cracked_lantern_betrayal" -> {
                // Unlike giveIfMissing, this adds a new lit lantern tagged with the betrayal
                // memory every time the action runs.
                ItemStack lantern = new ItemStack(ModItems.CRACKED_LANTERN.get());
                lantern.set(ModDataComponents.LANTERN_LIT.get(), true);
                lantern.set(ModDataComponents.MEMORY_ID.get(), "night_of_betrayal");
                player.getInventory().add(lantern);
                ModNetwork.sendToPlayer(
                        player,
                        new S2CPlayCutsceneOverlayPacket(
                                "cutscene.ashes.betrayal.title",
                                "cutscene.ashes.betrayal.subtitle",
                                "cutscene.ashes.betrayal.line",
                                110,
                                true
                        )
                );
            }

            // Act 3 paths
            case "act3_confront_orrin" -> {
                // Both act 3 paths move to ACT4_SKY; they differ only in the act3_path value
                // stored.
                data.setStoryChoice("act3_path", "confront_orrin");
                data.setCurrentAct(CampaignAct.ACT4_SKY);
            }
            case "act3_go_to_cinder" -> {
                data.setStoryChoice("act3_path", "go_to_cinder");
                data.setCurrentAct(CampaignAct.ACT4_SKY);
            }

            // Act 4 — Sky
            case "act4_thunder_strike" -> EndingSequenceManager.triggerAct4ThunderStrike(player);
            case "act4_throne_shake" -> EndingSequenceManager.triggerAct4ThroneShake(player);
            case "unmask_cinder_reunion" -> {
                // Finds every boss inside the player's bounding box grown by 64 blocks on each
                // side. All of them are unmasked before the overlay is sent and the reunion party
                // spawns.
                List<CinderBossEntity> cinders = player.serverLevel().getEntitiesOfClass(
                        CinderBossEntity.class,
                        player.getBoundingBox().inflate(64.0)
                );
                for (CinderBossEntity cinder : cinders) {
                    cinder.setMasked(false);
                }
                ModNetwork.sendToPlayer(
                        player,
                        new S2CPlayCutsceneOverlayPacket(
                                "cutscene.ashes.orrin_arrives.title",
                                "cutscene.ashes.orrin_arrives.subtitle",
                                "cutscene.ashes.orrin_arrives.line",
                                65,
                                false
                        )
                );
                EndingSequenceManager.spawnThroneReunionParty(player);
            }

            // Final choice
            case "final_stand_cinder" -> {
                // This is the only final choice that sets stoodWithCinder to true and starts the
                // Orrin fight; the other two both start the Cinder fight.
                data.setStoryChoice("final_choice", "stand_cinder");
                data.setStoodWithCinder(true);
                EndingSequenceManager.startChoice1FightOrrin(player);
            }
            case "final_stand_rebels" -> {
                data.setStoryChoice("final_choice", "stand_rebels");
                data.setStoodWithCinder(false);
                EndingSequenceManager.startChoiceFightCinder(player);
            }
            case "final_stand_between" -> {
                // Same flag and fight as stand_rebels; only the stored final_choice value tells
                // the two apart.
                data.setStoryChoice("final_choice", "stand_between");
                data.setStoodWithCinder(false);
                EndingSequenceManager.startChoiceFightCinder(player);
            }

            // Endings
            case "trigger_ending_a" -> {
                List<CinderBossEntity> cinders = player.serverLevel().getEntitiesOfClass(
                        CinderBossEntity.class,
                        player.getBoundingBox().inflate(64.0)
                );
                // With no boss within 64 blocks this action does nothing. With several, the first
                // one in the returned list is used.
                if (!cinders.isEmpty()) {
                    EndingSequenceManager.triggerEndingA(player.serverLevel(), cinders.get(0));
                }
            }
            case "ending_a_epilogue" -> {
                // Each epilogue follows the same order: store the route, set EPILOGUE, complete
                // ending_reached, show its overlay, then schedule post-credits.
                data.setStoryChoice("ending_route", "ending_a");
                data.setCurrentAct(CampaignAct.EPILOGUE);
                data.completeObjective("ending_reached");
                ModNetwork.sendToPlayer(
                        player,
                        new S2CPlayCutsceneOverlayPacket(
                                "cutscene.ashes.ending_a.title",
                                "cutscene.ashes.ending_a.subtitle",
                                "cutscene.ashes.ending_a.line",
                                150,
                                false
                        )
                );
                EndingSequenceManager.schedulePostCredits(player);
            }
            case "ending_b_epilogue" -> {
                data.setStoryChoice("ending_route", "ending_b");
                data.setCurrentAct(CampaignAct.EPILOGUE);
                data.completeObjective("ending_reached");
                ModNetwork.sendToPlayer(
                        player,
                        new S2CPlayCutsceneOverlayPacket(
                                "cutscene.ashes.ending_b.title",
                                "cutscene.ashes.ending_b.subtitle",
                                "cutscene.ashes.ending_b.line",
                                150,
                                false
                        )
                );
                EndingSequenceManager.schedulePostCredits(player);
            }
            case "ending_c_epilogue" -> {
                data.setStoryChoice("ending_route", "ending_c");
                data.setCurrentAct(CampaignAct.EPILOGUE);
                data.completeObjective("ending_reached");
                // Ending C is the only epilogue that teleports, to the hearth village, and it does
                // so before its overlay is sent.
                FloatingIslesDimension.teleportToIsle(player, FloatingIslesDimension.IsleId.HEARTH_VILLAGE);
                ModNetwork.sendToPlayer(
                        player,
                        new S2CPlayCutsceneOverlayPacket(
                                "cutscene.ashes.ending_c.title",
                                "cutscene.ashes.ending_c.subtitle",
                                "cutscene.ashes.ending_c.line",
                                150,
                                false
                        )
                );
                EndingSequenceManager.schedulePostCredits(player);
            }
            // Unknown ids are logged and otherwise ignored, so a mistyped id in dialogue data
            // shows up only in the log.
            default -> AshesMod.LOGGER.warn("Unknown dialogue action id: {}", actionId);
        }
    }

    /**
     * Scans every inventory slot for a stack of the item. If any slot matches, it returns without
     * adding anything; otherwise it adds a single-item stack.
     */
    private static void giveIfMissing(ServerPlayer player, Item item) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(item)) {
                return;
            }
        }
        player.getInventory().add(new ItemStack(item, 1));
    }
}
