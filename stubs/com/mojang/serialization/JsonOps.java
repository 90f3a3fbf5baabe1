// Stand-in for the host's JsonOps: the JSON format for codecs.
package com.mojang.serialization;

import com.google.gson.JsonElement;

/**
 * Implements none of the library's JSON operations.
 */
public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() {
    }
}
