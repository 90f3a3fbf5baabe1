package com.welrato.trusting;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class BootTest {

    @Test
    void statusCommandRepliesWithTheNewPlayersCampaign() {
        List<String> out = Game.type("/ashes reset", "/ashes status");
        assertEquals("[chat] Act=PROLOGUE | Trust=0 | Active=Unawakened | Elements=[] | Choices={} | Objectives=[]",
                out.get(out.size() - 1));
    }
}
