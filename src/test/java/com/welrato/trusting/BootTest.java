/*
 * Smoke tests on the game host. They check the status line of a reset campaign, that the player
 * stands still at overworld spawn for 1200 ticks, and that commands are still answered after the
 * host player dies. Game.type returns the printed lines, and the last one is the reply checked.
 */
package com.welrato.trusting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class BootTest {

    @Test
    void statusCommandRepliesWithTheNewPlayersCampaign() {
        List<String> out = Game.type("/ashes reset", "/ashes status");
        assertEquals("[chat] Act=PROLOGUE | Trust=0 | Active=Unawakened | Elements=[] | Choices={} | Objectives=[]",
                out.get(out.size() - 1));
    }

    @Test
    void thePlayerStandsOnTheOverworldGroundAtSpawnForAMinute() {
        Game.type("/ashes reset", "/ashes tp overworld");
        Game.ticks(1200);
        ServerPlayer player = Game.HOST.player;
        BlockPos spawn = Game.HOST.server.overworld().getSharedSpawnPos();
        assertTrue(player.isAlive() && player.onGround());
        // Matching the shared spawn block after a minute shows the player neither fell nor
        // drifted.
        assertEquals(spawn, player.blockPosition());
    }

    @Test
    void aPlayerWhoDiesIsRespawnedAndStillAnswered() {
        ServerPlayer dead = Game.HOST.player;
        Game.type("/ashes reset", "/ashes tp overworld");
        dead.hurt(dead.damageSources().fellOutOfWorld(), 1000);
        List<String> out = Game.type("/ashes trust set 2", "/ashes status");
        // Game.HOST.player now refers to the respawned player, a different object. The trust set
        // after the death appears in status.
        assertTrue(Game.HOST.player != dead && Game.HOST.player.isAlive());
        assertTrue(out.getLast().startsWith("[chat] Act=PROLOGUE | Trust=2"), out.getLast());
    }
}
