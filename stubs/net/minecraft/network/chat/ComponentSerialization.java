// Stand-in for the host's ComponentSerialization: only what the mod uses.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    /** Writes a component as its JSON text (length-prefixed UTF-8). */
    public static final StreamCodec<ByteBuf, Component> TRUSTED_CONTEXT_FREE_STREAM_CODEC = new StreamCodec<>() {
        public Component decode(ByteBuf buf) {
            byte[] bytes = new byte[buf.readInt()];
            buf.readBytes(bytes);
            return fromJson(JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)));
        }

        public void encode(ByteBuf buf, Component value) {
            byte[] bytes = toJson(value).toString().getBytes(StandardCharsets.UTF_8);
            buf.writeInt(bytes.length);
            buf.writeBytes(bytes);
        }
    };

    private ComponentSerialization() {
    }

    public static JsonElement toJson(Component c) {
        JsonObject o = new JsonObject();
        if (c.getContents() instanceof TranslatableContents t) {
            o.addProperty("translate", t.getKey());
            if (t.getFallback() != null) o.addProperty("fallback", t.getFallback());
            JsonArray with = new JsonArray();
            for (Object arg : t.getArgs()) {
                if (arg instanceof Component a) with.add(toJson(a));
                else if (arg instanceof Number n) with.add(n);
                else if (arg instanceof Boolean b) with.add(b);
                else with.add(String.valueOf(arg));
            }
            if (!with.isEmpty()) o.add("with", with);
        } else {
            StringBuilder text = new StringBuilder();
            c.getContents().visit(text);
            o.addProperty("text", text.toString());
        }
        Style s = c.getStyle();
        // Color is written as a bare integer, where the real serializer writes a formatting name
        // or a #RRGGBB string; fromJson here reads only the integer form.
        if (s.color() != null) o.addProperty("color", s.color());
        if (s.bold()) o.addProperty("bold", true);
        if (s.italic()) o.addProperty("italic", true);
        if (s.underlined()) o.addProperty("underlined", true);
        if (s.strikethrough()) o.addProperty("strikethrough", true);
        if (s.obfuscated()) o.addProperty("obfuscated", true);
        if (!c.getSiblings().isEmpty()) {
            JsonArray extra = new JsonArray();
            for (Component sibling : c.getSiblings()) extra.add(toJson(sibling));
            o.add("extra", extra);
        }
        return o;
    }

    public static Component fromJson(JsonElement json) {
        if (json.isJsonPrimitive()) return Component.literal(json.getAsString());
        // A JSON array throws here, whereas the real serializer reads its first element and
        // appends the rest as siblings.
        JsonObject o = json.getAsJsonObject();
        MutableComponent c;
        if (o.has("translate")) {
            JsonArray with = o.has("with") ? o.getAsJsonArray("with") : new JsonArray();
            Object[] args = new Object[with.size()];
            for (int i = 0; i < args.length; i++) {
                JsonElement a = with.get(i);
                args[i] = a.isJsonObject() ? fromJson(a) : a.getAsJsonPrimitive().isNumber() ? a.getAsNumber()
                        : a.getAsJsonPrimitive().isBoolean() ? a.getAsBoolean() : a.getAsString();
            }
            c = new MutableComponent(new TranslatableContents(o.get("translate").getAsString(),
                    o.has("fallback") ? o.get("fallback").getAsString() : null, args));
        } else {
            c = new MutableComponent(PlainTextContents.create(o.has("text") ? o.get("text").getAsString() : ""));
        }
        c.setStyle(new Style(o.has("color") ? o.get("color").getAsInt() : null, flag(o, "bold"), flag(o, "italic"),
                flag(o, "underlined"), flag(o, "strikethrough"), flag(o, "obfuscated")));
        if (o.has("extra")) for (JsonElement e : o.getAsJsonArray("extra")) c.append(fromJson(e));
        return c;
    }

    private static boolean flag(JsonObject o, String name) {
        return o.has(name) && o.get(name).getAsBoolean();
    }
}
