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
        assertEquals(spawn, player.blockPosition());
    }
}
