// Stand-in for the host's TranslatableContents: only what the mod uses.
package net.minecraft.network.chat.contents;

import com.google.gson.JsonElement;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.resources.ClassPathResources;
import net.minecraft.resources.ResourceLocation;

public record TranslatableContents(String key, String fallback, Object[] args) implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
    private static Map<String, String> language;

    public String getKey() {
        return key;
    }

    public String getFallback() {
        return fallback;
    }

    public Object[] getArgs() {
        return args;
    }

    /** The en_us text of a key, from every assets/<ns>/lang/en_us.json on the class path. */
    public static synchronized String translate(String key, String fallback) {
        // The map is built once from en_us files only and never rebuilt, unlike the game, which
        // uses the selected language and rebuilds it on every resource reload.
        if (language == null) {
            Map<String, String> map = new HashMap<>();
            for (Map.Entry<ResourceLocation, URL> e : ClassPathResources.listJson("assets", "lang").entrySet()) {
                if (!e.getKey().getPath().equals("en_us")) continue;
                for (Map.Entry<String, JsonElement> kv : ClassPathResources.readJson(e.getValue()).getAsJsonObject().entrySet()) {
                    map.putIfAbsent(kv.getKey(), kv.getValue().getAsString());
                }
            }
            language = map;
        }
        return language.getOrDefault(key, fallback != null ? fallback : key);
    }

    public void visit(StringBuilder out) {
        String text = translate(key, fallback);
        Matcher m = FORMAT.matcher(text);
        int next = 0;
        int last = 0;
        while (m.find()) {
            out.append(text, last, m.start());
            last = m.end();
            if (m.group(2).equals("%")) {
                out.append('%');
                continue;
            }
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            // An index out of range gives empty text here; the game shows the whole untranslated
            // format string instead.
            Object arg = i >= 0 && i < args.length ? args[i] : "";
            out.append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
        }
        out.append(text, last, text.length());
    }
}
