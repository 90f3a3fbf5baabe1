// Stand-in for the host's ForgeConfigSpec: only what the mod uses.
package net.minecraftforge.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/** The spec's values, each under its section, backed by a TOML file that {@link #load} reads. */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<String, String> sectionComments;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<String, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    /**
     * Writes the file with each key's comment and default when it is absent, then reads every value
     * from it; a key that is missing, out of its range or of the wrong type keeps its default.
     */
    public void load(Path file) throws IOException {
        if (!Files.exists(file)) {
            // Forge corrects missing or invalid entries by rewriting the file on load; this stub
            // writes the file only when it is absent and never corrects it afterwards.
            StringBuilder out = new StringBuilder();
            String section = "";
            for (ConfigValue<?> v : values) {
                if (!v.section.equals(section)) {
                    section = v.section;
                    out.append(out.isEmpty() ? "" : "\n").append("#").append(sectionComments.get(section))
                            .append("\n[").append(section).append("]\n");
                }
                out.append("#").append(v.comment).append("\n").append(v.name).append(" = ").append(v.defaultValue).append("\n");
            }
            Files.createDirectories(file.getParent());
            Files.writeString(file, out);
        }
        Map<String, String> read = new HashMap<>();
        String section = "";
        // A line reader stands in for a TOML parser here: only bare "key = value" lines under
        // "[section]" headers are read, so a trailing "#" comment stays in the value text and
        // makes a number fail to parse, leaving that key at its default.
        for (String line : Files.readAllLines(file)) {
            line = line.strip();
            int eq = line.indexOf('=');
            if (line.startsWith("[")) {
                section = line.substring(1, line.length() - 1).strip();
            } else if (eq > 0 && !line.startsWith("#")) {
                read.put(section + "." + line.substring(0, eq).strip(), line.substring(eq + 1).strip());
            }
        }
        values.forEach(v -> v.set(read.get(v.section + "." + v.name)));
    }

    public static class ConfigValue<T> {
        private final String section;
        private final String name;
        private final String comment;
        private final T defaultValue;
        private final Function<String, T> parse;
        private final Predicate<T> valid;
        private T value;

        ConfigValue(Builder builder, String name, T defaultValue, Function<String, T> parse, Predicate<T> valid) {
            this.section = String.join(".", builder.path);
            this.name = name;
            this.comment = builder.take();
            this.defaultValue = defaultValue;
            this.parse = parse;
            this.valid = valid;
            this.value = defaultValue;
            builder.values.add(this);
        }

        public T get() {
            return value;
        }

        /** Takes the file's text for this key, or the default when it is absent or not a valid value. */
        private void set(String text) {
            try {
                T v = text == null ? null : parse.apply(text);
                value = v != null && valid.test(v) ? v : defaultValue;
            } catch (NumberFormatException e) {
                value = defaultValue;
            }
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder builder, String name, boolean defaultValue) {
            super(builder, name, defaultValue, s -> s.equals("true") ? Boolean.TRUE : s.equals("false") ? Boolean.FALSE : null, v -> true);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Builder builder, String name, double defaultValue, double min, double max) {
            super(builder, name, defaultValue, Double::valueOf, v -> v >= min && v <= max);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Builder builder, String name, int defaultValue, int min, int max) {
            super(builder, name, defaultValue, Integer::valueOf, v -> v >= min && v <= max);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<String, String> sectionComments = new HashMap<>();
        private final List<String> path = new ArrayList<>();
        private String comment = "";

        /** The comment of the next key or section. */
        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            sectionComments.put(String.join(".", path), take());
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        private String take() {
            String taken = comment;
            comment = "";
            return taken;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return new BooleanValue(this, name, defaultValue);
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return new DoubleValue(this, name, defaultValue, min, max);
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return new IntValue(this, name, defaultValue, min, max);
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values, sectionComments);
        }
    }
}
