// Stand-in game: Java agent that boots the served Mixin library and applies the mods' mixin configs.
package standin.mixin;

import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.mixin.transformer.ClassInfo;

public final class MixinAgent implements ClassFileTransformer {
    private static boolean booted;
    private static final List<String> CONFIGS = new ArrayList<>();
    /** target class -> error text of its failed transformation. */
    private static final Map<String, String> FAILED = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final Pattern MIXIN_CONFIG = Pattern.compile("config\\s*=\\s*\"([^\"]+)\"");

    public static void premain(String args, Instrumentation inst) {
        boot();
        inst.addTransformer(new MixinAgent());
    }

    public static void agentmain(String args, Instrumentation inst) { premain(args, inst); }

    /** True when the agent runs in this JVM (the launcher and tests need it). */
    public static boolean active() { return booted && StandinMixinService.transformer != null; }

    public static List<String> configs() { return Collections.unmodifiableList(CONFIGS); }

    private static synchronized void boot() {
        if (booted) return;
        booted = true;
        // Mixin picks its IMixinService from this property. Under Forge that service comes from
        // ModLauncher; here it is StandinMixinService, so the property is set before
        // MixinBootstrap.init.
        System.setProperty("mixin.service", StandinMixinService.class.getName());
        MixinBootstrap.init();
        for (String config : findConfigs(ClassLoader.getSystemClassLoader())) {
            CONFIGS.add(config);
            Mixins.addConfiguration(config);
        }
        try {
            // MixinEnvironment.gotoPhase is not public, and under Forge the launcher moves Mixin
            // through its phases. Here reflection steps it to INIT and then DEFAULT, after the
            // configs have been added.
            Method goTo = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            goTo.setAccessible(true);
            goTo.invoke(null, MixinEnvironment.Phase.INIT);
            goTo.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot move Mixin to its DEFAULT phase", e);
        }
    }

    /** Mixin configs named by META-INF/mods.toml [[mixins]] entries, jar manifests (MixinConfigs) and -Dstandin.mixins. */
    static Set<String> findConfigs(ClassLoader loader) {
        Set<String> out = new LinkedHashSet<>();
        try {
            for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
                boolean inMixins = false;
                for (String line : read(url).split("\n")) {
                    String t = line.trim();
                    if (t.startsWith("[")) inMixins = t.equals("[[mixins]]");
                    Matcher m = MIXIN_CONFIG.matcher(t);
                    if (inMixins && m.find()) out.add(m.group(1));
                }
            }
            for (URL url : Collections.list(loader.getResources("META-INF/MANIFEST.MF"))) {
                try (InputStream in = url.openStream()) {
                    String v = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                    if (v != null) for (String c : v.split(",")) if (!c.isBlank()) out.add(c.trim());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read mixin config names", e);
        }
        String extra = System.getProperty("standin.mixins");
        if (extra != null) for (String c : extra.split(",")) if (!c.isBlank()) out.add(c.trim());
        return out;
    }

    private static String read(URL url) throws java.io.IOException {
        try (InputStream in = url.openStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain pd, byte[] bytes) {
        if (loader == null || name == null || redefined != null || StandinMixinService.transformer == null || skip(name)) return null;
        String dotted = name.replace('/', '.');
        try {
            byte[] out = StandinMixinService.transformer.transformClassBytes(dotted, dotted, bytes);
            return out == bytes ? null : out;
        } catch (Throwable t) {
            Throwable root = t;
            while (root.getCause() != null && root.getCause() != root) root = root.getCause();
            FAILED.put(dotted, root.getClass().getSimpleName() + ": " + root.getMessage());
            return null;
        }
    }

    private static boolean skip(String n) {
        return n.startsWith("java/") || n.startsWith("javax/") || n.startsWith("jdk/") || n.startsWith("sun/")
                || n.startsWith("com/sun/") || n.startsWith("org/spongepowered/") || n.startsWith("org/objectweb/")
                || n.startsWith("standin/mixin/") || n.startsWith("com/google/") || n.startsWith("org/slf4j/")
                || n.startsWith("org/junit/") || n.startsWith("org/apache/maven/") || n.startsWith("org/opentest4j/");
    }

    /** One mixin class named in a config, with its target classes and whether its config is required. */
    public record Entry(String config, String mixin, List<String> targets, boolean required) {}

    /** Every mixin class the configs list ("mixins", "client", "server" since single player runs both). */
    public static List<Entry> entries() {
        List<Entry> out = new ArrayList<>();
        ClassLoader loader = StandinMixinService.loader();
        for (String config : CONFIGS) {
            try (InputStream in = loader.getResourceAsStream(config)) {
                if (in == null) continue;
                JsonObject json = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                String pkg = json.has("package") ? json.get("package").getAsString() : "";
                boolean required = !json.has("required") || json.get("required").getAsBoolean();
                for (String list : new String[] {"mixins", "client", "server"}) {
                    if (!json.has(list)) continue;
                    for (JsonElement e : json.getAsJsonArray(list)) {
                        String mixin = pkg.isEmpty() ? e.getAsString() : pkg + "." + e.getAsString();
                        out.add(new Entry(config, mixin, targetsOf(loader, mixin), required));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("cannot read mixin config " + config, e);
            }
        }
        return out;
    }

    private static List<String> targetsOf(ClassLoader loader, String mixin) throws java.io.IOException {
        List<String> targets = new ArrayList<>();
        try (InputStream in = loader.getResourceAsStream(mixin.replace('.', '/') + ".class")) {
            if (in == null) return targets;
            ClassNode node = new ClassNode();
            new ClassReader(in.readAllBytes()).accept(node, ClassReader.SKIP_CODE);
            List<AnnotationNode> anns = node.invisibleAnnotations != null ? node.invisibleAnnotations : List.of();
            for (AnnotationNode a : anns) {
                if (!a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;") || a.values == null) continue;
                for (int i = 0; i < a.values.size(); i += 2) {
                    Object v = a.values.get(i + 1);
                    if (!(v instanceof List<?> list)) continue;
                    for (Object o : list) targets.add(o instanceof Type t ? t.getClassName() : ((String) o).replace('/', '.'));
                }
            }
        }
        return targets;
    }

    /**
     * Loads every target class the configs name (so each mixin is applied now, not lazily) and
     * returns the start report: "[start] mixins applied: N of M" and one line for each failure.
     * fatal receives whether a mixin of a required config failed. Targets in switchedOff (classes of mods
     * not loaded) are not loaded here; their mixins are counted as skipped.
     */
    public static List<String> applyAll(boolean[] fatal, java.util.function.Predicate<String> switchedOff) {
        List<String> lines = new ArrayList<>();
        List<Entry> entries = entries();
        ClassLoader loader = StandinMixinService.loader();
        int applied = 0, skipped = 0;
        for (Entry e : entries) {
            if (!e.targets().isEmpty() && e.targets().stream().allMatch(switchedOff)) { skipped++; continue; }
            boolean ok = !e.targets().isEmpty();
            String why = e.targets().isEmpty() ? "no @Mixin targets found (class missing?)" : null;
            for (String target : e.targets()) {
                try {
                    Class.forName(target, false, loader);
                } catch (ClassNotFoundException | LinkageError x) {
                    ok = false;
                    why = "target " + target + " not present";
                    break;
                }
                String err = FAILED.get(target);
                if (err != null) {
                    ok = false;
                    String simple = e.mixin().substring(e.mixin().lastIndexOf('.') + 1);
                    why = err.contains(":" + simple + " ") || err.contains("." + simple + " ") ? err
                            : "target " + target + " not transformed (another mixin on it failed)";
                }
            }
            ClassInfo info = ClassInfo.fromCache(e.mixin());
            boolean done = false;
            if (info != null) for (IMixinInfo m : info.getAppliedMixins()) done |= m.getClassName().equals(e.mixin());
            if (ok && !done) {
                ok = false;
                why = "not applied to " + String.join(", ", e.targets());
            }
            if (ok) applied++;
            else {
                lines.add("[start] mixin failed: " + e.mixin() + (e.required() ? "" : " (optional)") + " - " + why);
                if (e.required()) fatal[0] = true;
            }
        }
        lines.add(0, "[start] mixins applied: " + applied + " of " + entries.size() + (skipped > 0 ? " (" + skipped + " skipped: their target mod is off)" : ""));
        return lines;
    }
}
