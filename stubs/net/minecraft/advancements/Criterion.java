// Stand-in for the host's Criterion: one trigger of an advancement with its conditions.
package net.minecraft.advancements;

import com.google.gson.JsonObject;

public record Criterion<T>(String trigger, JsonObject conditions) {
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("trigger", trigger);
        if (conditions.size() > 0) {
            json.add("conditions", conditions);
        }
        return json;
    }
}
