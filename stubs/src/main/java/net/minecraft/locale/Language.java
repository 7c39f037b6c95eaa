// Stand-in for Minecraft's Language: English translations read from assets/<namespace>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> table = new HashMap<>();
    private final Set<String> loaded = new HashSet<>();

    public static Language m_128107_() { return INSTANCE; }

    /**
     * Namespaces load lazily from a key's second dot-separated part: "item.mymod.wand" reads
     * assets/mymod/lang/en_us.json once. Keys with fewer than three parts load nothing.
     */
    public synchronized String m_6834_(String key) {
        String[] parts = key.split("\\.");
        if (parts.length > 2) load(parts[1]);
        return table.getOrDefault(key, key);
    }

    public synchronized boolean m_6722_(String key) {
        m_6834_(key);
        return table.containsKey(key);
    }

    private void load(String namespace) {
        if (!loaded.add(namespace)) return;
        try (InputStream in = Language.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (in == null) return;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            json.entrySet().forEach(e -> table.putIfAbsent(e.getKey(), e.getValue().getAsString()));
        } catch (Exception ignored) {
        }
    }
}
