// Stand-in for the host's ServerAdvancementManager: only what the mod uses. It holds the
// advancements of data/<ns>/advancement/**.json on the class path.
package net.minecraft.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementRewards;
import net.minecraft.advancements.Criterion;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public class ServerAdvancementManager extends SimpleJsonResourceReloadListener {
    private Map<ResourceLocation, AdvancementHolder> advancements = Map.of();
    // Per advancement: its groups of criteria; it is done when each group has one criterion done.
    private Map<ResourceLocation, List<List<String>>> requirements = Map.of();

    public ServerAdvancementManager() {
        super(new Gson(), "advancement");
    }

    protected void apply(Map<ResourceLocation, JsonElement> objects, ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, AdvancementHolder> loaded = new HashMap<>();
        Map<ResourceLocation, List<List<String>>> groups = new HashMap<>();
        // Nothing is validated: a parse error propagates and a missing parent is kept, whereas the
        // game logs and leaves such advancements out.
        objects.forEach((id, element) -> {
            JsonObject json = element.getAsJsonObject();
            Map<String, Criterion<?>> criteria = new LinkedHashMap<>();
            json.getAsJsonObject("criteria").entrySet().forEach(e -> {
                JsonObject c = e.getValue().getAsJsonObject();
                criteria.put(e.getKey(), new Criterion<>(c.get("trigger").getAsString(),
                    c.has("conditions") ? c.getAsJsonObject("conditions") : new JsonObject()));
            });
            List<List<String>> req = new ArrayList<>();
            if (json.has("requirements")) {
                json.getAsJsonArray("requirements").forEach(g -> req.add(g.getAsJsonArray().asList().stream().map(JsonElement::getAsString).toList()));
            } else {
                criteria.keySet().forEach(name -> req.add(List.of(name)));
            }
            Optional<ResourceLocation> parent = json.has("parent")
                ? Optional.of(ResourceLocation.parse(json.get("parent").getAsString())) : Optional.empty();
            JsonObject rewards = json.has("rewards") ? json.getAsJsonObject("rewards") : new JsonObject();
            List<ResourceLocation> recipes = rewards.has("recipes") ? rewards.getAsJsonArray("recipes").asList().stream()
                .map(r -> ResourceLocation.parse(r.getAsString())).toList() : List.of();
            loaded.put(id, new AdvancementHolder(id, new Advancement(parent,
                Optional.ofNullable(json.getAsJsonObject("display")), new AdvancementRewards(recipes), criteria)));
            groups.put(id, req);
        });
        advancements = loaded;
        requirements = groups;
    }

    public AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }

    List<List<String>> getRequirements(AdvancementHolder holder) {
        return requirements.getOrDefault(holder.id(), List.of());
    }

    // The display title, as the advancement's JSON gives it ("translate" key or "text").
    static Component title(AdvancementHolder holder) {
        JsonObject title = holder.value().display().map(d -> d.getAsJsonObject("title")).orElse(null);
        if (title == null) {
            return Component.literal(holder.id().toString());
        }
        // Only a plain translate key or text is read; the game decodes the full component with
        // arguments, style and siblings.
        return title.has("translate") ? Component.translatable(title.get("translate").getAsString())
            : Component.literal(title.get("text").getAsString());
    }
}
