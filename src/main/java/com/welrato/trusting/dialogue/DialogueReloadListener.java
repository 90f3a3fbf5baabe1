/*
 * Loads dialogue JSON from the "dialogue" resource folder on every data reload and replaces the
 * registry's nodes with the result. A top-level object with a "nodes" field is decoded as a bundle
 * of several nodes; anything else is decoded as one node. Errors are logged with the file's
 * resource id, and resultOrPartial may still keep a partially decoded result.
 */
package com.welrato.trusting.dialogue;

import com.welrato.trusting.AshesMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public final class DialogueReloadListener extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().create();

    public DialogueReloadListener() {
        super(GSON, "dialogue");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> objects, ResourceManager resourceManager, ProfilerFiller profiler) {
        List<DialogueNode> loaded = new ArrayList<>();
        for (var entry : objects.entrySet()) {
            ResourceLocation fileId = entry.getKey();
            JsonElement json = entry.getValue();
            if (json.isJsonObject() && json.getAsJsonObject().has("nodes")) {
                DialogueNode.BUNDLE_CODEC.parse(JsonOps.INSTANCE, json)
                        .resultOrPartial(err -> AshesMod.LOGGER.error("Failed to parse dialogue bundle {}: {}", fileId, err))
                        .ifPresent(loaded::addAll);
            } else {
                DialogueNode.CODEC.parse(JsonOps.INSTANCE, json)
                        .resultOrPartial(err -> AshesMod.LOGGER.error("Failed to parse dialogue node {}: {}", fileId, err))
                        .ifPresent(loaded::add);
            }
        }
        // The registry is replaced only after every file has been decoded, so a file removed from
        // the data pack loses its nodes.
        DialogueRegistry.replaceReloadedNodes(loaded);
        AshesMod.LOGGER.info("Loaded {} Ashes dialogue nodes from JSON data", loaded.size());
    }
}
