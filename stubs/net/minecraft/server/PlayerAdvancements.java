// Stand-in for the host's PlayerAdvancements: only what the mod uses.
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

// One player's criteria done per advancement; completing one prints "[advancement] <title>" and grants its rewards.
public class PlayerAdvancements {
    private final ServerAdvancementManager manager;
    private final Map<ResourceLocation, Set<String>> done = new HashMap<>();
    private ServerPlayer player;

    public PlayerAdvancements(ServerAdvancementManager manager) {
        this.manager = manager;
    }

    public boolean award(AdvancementHolder holder, String criterion) {
        if (!holder.value().criteria().containsKey(criterion)) {
            return false;
        }
        boolean wasDone = isDone(holder);
        if (!done.computeIfAbsent(holder.id(), id -> new HashSet<>()).add(criterion)) {
            return false;
        }
        if (!wasDone && isDone(holder)) {
            // Printed to standard output here; the game announces it in chat when the display asks
            // so and shows a toast.
            System.out.println("[advancement] " + ServerAdvancementManager.title(holder).getString());
            holder.value().rewards().grant(player);
        }
        return true;
    }

    /** The player these advancements belong to: the current one, after a respawn too. */
    public void setPlayer(ServerPlayer player) {
        this.player = player;
    }

    /** Writes the criteria done to the player's file in the world save, e.g. {"ashes:root": ["triggered"]}. */
    public void save(Path file) throws IOException {
        JsonObject json = new JsonObject();
        done.forEach((id, criteria) -> {
            JsonArray names = new JsonArray();
            criteria.forEach(names::add);
            json.add(id.toString(), names);
        });
        Files.createDirectories(file.toAbsolutePath().getParent());
        Files.writeString(file, json.toString());
    }

    /** Reads back what save wrote, when the file is there, as the player logs in: nothing is awarded again. */
    public void load(Path file) throws IOException {
        if (Files.exists(file)) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(Files.readString(file)).getAsJsonObject().entrySet()) {
                Set<String> criteria = done.computeIfAbsent(ResourceLocation.parse(entry.getKey()), id -> new HashSet<>());
                entry.getValue().getAsJsonArray().forEach(name -> criteria.add(name.getAsString()));
            }
        }
    }

    public net.minecraft.advancements.AdvancementProgress getOrStartProgress(AdvancementHolder holder) {
        // A new object holding only done or not, unlike the game, which returns the player's
        // stored progress with each criterion.
        return new net.minecraft.advancements.AdvancementProgress(isDone(holder));
    }

    private boolean isDone(AdvancementHolder holder) {
        Set<String> criteria = done.getOrDefault(holder.id(), Set.of());
        List<List<String>> groups = manager.getRequirements(holder);
        return !groups.isEmpty() && groups.stream().allMatch(g -> g.stream().anyMatch(criteria::contains));
    }
}
