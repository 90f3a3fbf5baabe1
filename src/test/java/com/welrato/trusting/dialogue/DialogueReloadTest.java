/*
 * Checks what DialogueRegistry holds after the dialogue reload listener runs, both when called
 * directly and through the /reload command. The first test passes three parsed files straight to
 * apply: one with a nodes array, one that is a single node, and one that cannot form a node. The
 * second test empties the reloaded nodes and expects the command to bring hearth_elder_talk back.
 * After each test the listener's reload runs again, because both tests change the registry's
 * shared static state.
 */
package com.welrato.trusting.dialogue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.welrato.trusting.Game;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DialogueReloadTest {

    @AfterEach
    void reloadTheShippedData() {
        new DialogueReloadListener().onResourceManagerReload(ResourceManager.Empty.INSTANCE);
    }

    @Test
    void bundlesAndSingleNodesLoadAndAMalformedFileIsSkipped() {
        assertNotNull(Game.HOST);
        Map<ResourceLocation, com.google.gson.JsonElement> files = new LinkedHashMap<>();
        files.put(ResourceLocation.fromNamespaceAndPath("ashes", "bundle"), JsonParser.parseString(
                "{\"nodes\":[{\"id\":\"a\",\"speaker\":\"s\",\"text\":\"t\"},{\"id\":\"b\",\"speaker\":\"s\",\"text\":\"t\"}]}"));
        files.put(ResourceLocation.fromNamespaceAndPath("ashes", "single"), JsonParser.parseString(
                "{\"id\":\"c\",\"speaker\":\"s\",\"text\":\"t\"}"));
        // This file has no id and a numeric speaker, so the exact id set checked below expects it
        // to be skipped while the other two files still load.
        files.put(ResourceLocation.fromNamespaceAndPath("ashes", "broken"), JsonParser.parseString("{\"speaker\":3}"));
        new DialogueReloadListener().apply(files, ResourceManager.Empty.INSTANCE, null);
        assertEquals(java.util.Set.of("a", "b", "c"), DialogueRegistry.getAllNodeIds());
        // A node that /reload loads must be gone here, which shows that apply replaces the loaded
        // set rather than adding to it.
        assertNull(DialogueRegistry.getNode("hearth_elder_talk"));
    }

    @Test
    void reloadCommandLoadsTheDialogueDataAgain() {
        // Without this emptying step, the node could still be present from earlier loads, and the
        // assertion below would not prove that the command reloaded it.
        DialogueRegistry.replaceReloadedNodes(List.of());
        assertTrue(Game.type("/reload").contains("[chat] Reloading!"));
        assertNotNull(DialogueRegistry.getNode("hearth_elder_talk"));
    }
}
