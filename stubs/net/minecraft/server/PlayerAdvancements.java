// Stand-in for the host's PlayerAdvancements: only what the mod uses.
package net.minecraft.server;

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
            System.out.println("[advancement] " + ServerAdvancementManager.title(holder).getString());
            holder.value().rewards().grant(player);
        }
        return true;
    }

    /** The player these advancements belong to: the current one, after a respawn too. */
    public void setPlayer(ServerPlayer player) {
        this.player = player;
    }

    public net.minecraft.advancements.AdvancementProgress getOrStartProgress(AdvancementHolder holder) {
        return new net.minecraft.advancements.AdvancementProgress(isDone(holder));
    }

    private boolean isDone(AdvancementHolder holder) {
        Set<String> criteria = done.getOrDefault(holder.id(), Set.of());
        List<List<String>> groups = manager.getRequirements(holder);
        return !groups.isEmpty() && groups.stream().allMatch(g -> g.stream().anyMatch(criteria::contains));
    }
}
