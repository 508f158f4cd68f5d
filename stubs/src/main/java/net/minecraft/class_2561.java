// Stand-in for Minecraft's Component: literal or translated text (English from en_us.json files).
package net.minecraft;

import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import org.slf4j.LoggerFactory;

public class class_2561 {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d{1,9})\\$)?([A-Za-z%])");
    private static Map<String, String> language;
    private final String key;
    private final String literal;
    private final Object[] args;

    private class_2561(String key, String literal, Object... args) {
        this.key = key;
        this.literal = literal;
        this.args = args;
    }

    public static class_2561 method_43471(String key) {
        return new class_2561(key, null);
    }

    public static class_2561 method_43469(String key, Object... args) {
        return new class_2561(key, null, args.clone());
    }

    public static class_2561 method_43470(String literal) {
        return new class_2561(null, literal);
    }

    // The key itself when untranslated; the unfilled text when it asks for a missing argument.
    public String getString() {
        if (literal != null) {
            return literal;
        }
        String format = language().get(key);
        if (format == null) {
            return key;
        }
        Matcher m = FORMAT.matcher(format);
        StringBuilder out = new StringBuilder();
        int last = 0;
        int next = 0;
        while (m.find()) {
            out.append(format, last, m.start());
            last = m.end();
            String kind = m.group(2);
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : kind.equals("s") ? next++ : -1;
            if (kind.equals("%")) {
                out.append('%');
            } else if (!kind.equals("s") || index < 0 || index >= args.length) {
                return format;
            } else {
                out.append(args[index] instanceof class_2561 c ? c.getString() : String.valueOf(args[index]));
            }
        }
        return out.append(format, last, format.length()).toString();
    }

    // Forgets the loaded language so the next lookup reads it from the newly started client.
    static synchronized void reloadLanguage() {
        language = null;
    }

    /**
     * Loaded once on first use and kept until reloadLanguage here, while the game rebuilds its
     * language on each resource reload.
     */
    private static synchronized Map<String, String> language() {
        if (language != null) {
            return language;
        }
        class_3300 resources = class_310.instance != null ? class_310.instance.method_1478() : new PackResourceManager(null);
        language = new HashMap<>();
        // Every en_us.json is read, the winning pack's entries first, so a pack overrides single keys.
        resources.method_14488("lang", l -> l.method_12832().equals("lang/en_us.json")).forEach((location, first) -> {
            for (class_3298 resource : resources instanceof PackResourceManager p ? p.all(location) : List.of(first)) {
                try (InputStreamReader in = new InputStreamReader(resource.method_14482(), "UTF-8")) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
                        if (e.getValue().isJsonPrimitive()) {
                            language.putIfAbsent(e.getKey(), e.getValue().getAsString());
                        }
                    }
                } catch (Exception e) {
                    LoggerFactory.getLogger(class_2561.class).warn("Could not read language file {}", location, e);
                }
            }
        });
        return language;
    }

    @Override
    public String toString() {
        return getString();
    }
}
