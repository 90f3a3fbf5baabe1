// Stand-in for the host's Advancement: parent, display, rewards and criteria, written as JSON.
package net.minecraft.advancements;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

public record Advancement(Optional<ResourceLocation> parent, Optional<JsonObject> display, AdvancementRewards rewards,
                          Map<String, Criterion<?>> criteria) {
    /** The advancement file: all criteria form one requirement group, so any one of them grants it. */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        parent.ifPresent(p -> json.addProperty("parent", p.toString()));
        display.ifPresent(d -> json.add("display", d));
        JsonObject criteriaJson = new JsonObject();
        JsonArray group = new JsonArray();
        criteria.forEach((name, c) -> {
            criteriaJson.add(name, c.toJson());
            group.add(name);
        });
        json.add("criteria", criteriaJson);
        JsonArray requirements = new JsonArray();
        // Every criterion goes into one group, so any one of them completes the advancement. The
        // game's builder puts each criterion in its own group by default, so all of them are
        // needed there.
        requirements.add(group);
        json.add("requirements", requirements);
        if (!rewards.recipes().isEmpty()) {
            JsonArray recipes = new JsonArray();
            rewards.recipes().forEach(r -> recipes.add(r.toString()));
            JsonObject rewardsJson = new JsonObject();
            rewardsJson.add("recipes", recipes);
            json.add("rewards", rewardsJson);
        }
        return json;
    }

    public static JsonObject componentJson(Component component) {
        JsonObject json = new JsonObject();
        // Only the translation key or the plain string is written. Translation arguments, style
        // and siblings are dropped, while the game serializes the whole component.
        if (component.getContents() instanceof TranslatableContents t) {
            json.addProperty("translate", t.getKey());
        } else {
            json.addProperty("text", component.getString());
        }
        return json;
    }

    public static class Builder {
        private ResourceLocation parent;
        private JsonObject display;
        private AdvancementRewards rewards = AdvancementRewards.EMPTY;
        private final Map<String, Criterion<?>> criteria = new LinkedHashMap<>();

        public static Builder advancement() {
            return new Builder();
        }

        public Builder parent(AdvancementHolder parent) {
            return parent(parent.id());
        }

        public Builder parent(ResourceLocation parent) {
            this.parent = parent;
            return this;
        }

        public Builder display(ItemLike icon, Component title, Component description, ResourceLocation background,
                               AdvancementType type, boolean showToast, boolean announceChat, boolean hidden) {
            JsonObject iconJson = new JsonObject();
            iconJson.addProperty("id", BuiltInRegistries.ITEM.getKey(icon.asItem()).toString());
            display = new JsonObject();
            display.add("icon", iconJson);
            display.add("title", componentJson(title));
            display.add("description", componentJson(description));
            if (background != null) {
                display.addProperty("background", background.toString());
            }
            display.addProperty("frame", type.getSerializedName());
            display.addProperty("show_toast", showToast);
            display.addProperty("announce_to_chat", announceChat);
            display.addProperty("hidden", hidden);
            return this;
        }

        public Builder rewards(AdvancementRewards rewards) {
            this.rewards = rewards;
            return this;
        }

        public Builder addCriterion(String name, Criterion<?> criterion) {
            if (criteria.put(name, criterion) != null) {
                throw new IllegalArgumentException("Duplicate criterion " + name);
            }
            return this;
        }

        public AdvancementHolder build(ResourceLocation id) {
            if (criteria.isEmpty()) {
                throw new IllegalStateException("Advancement " + id + " has no criteria");
            }
            return new AdvancementHolder(id, new Advancement(Optional.ofNullable(parent), Optional.ofNullable(display), rewards, java.util.Collections.unmodifiableMap(new LinkedHashMap<>(criteria))));
        }

        public AdvancementHolder save(Consumer<AdvancementHolder> output, String id) {
            AdvancementHolder holder = build(ResourceLocation.parse(id));
            output.accept(holder);
            return holder;
        }
    }
}
