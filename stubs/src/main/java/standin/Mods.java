// Stand-in game: finds the mods as FML does (mods.toml files; the stand-in mods by package), fills ModList, constructs them.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.Type;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.moddiscovery.ModFile;
import net.minecraftforge.forgespi.language.ModFileScanData;

final class Mods {
    /** A mod found: id, its file (jar or folder), the classes of its file that are its own, its dependencies, optional? */
    record Found(String id, Path root, String packages, List<String> deps, boolean optional) {}

    private static final Type MOD = Type.getType("Lnet/minecraftforge/fml/common/Mod;");
    private static final Type SUBSCRIBER = Type.getType("Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;");

    /**
     * Stand-in mods inside the stubs: id, package prefixes, "opt" when optional (off unless switched on),
     * "dep" when it depends on the base mod. The mod itself (and any real mod jar) is found through META-INF/mods.toml.
     */
    static final String[][] STANDIN = {
        {"minecraft", "net.minecraft.,com.mojang.", "", ""},
        {"forge", "net.minecraftforge.", "", ""},
        {"cursedfate", "cursedfate.", "", ""},
        {"addonpatcher", "com.qualatro.addonpatcher.", "", "dep"},
        {"corpse", "de.maxhenkel.corpse.", "opt", ""},
        {"attributeslib", "dev.shadowsoffire.attributeslib.", "opt", ""},
        {"naoyaaddon", "com.bless.naoyaaddon.", "opt", "dep"},
        {"mechamaru_additions", "com.weakerthanman.mechamarurevivalcompat.", "opt", "dep"},
        {"kusakabe_ct", "com.weakerthanman.kusakabect.", "opt", "dep"},
        {"justenoughbosses", "justenoughbosses.", "opt", "dep"},
        {"cfbosses", "cfbosses.", "opt", "dep"},
        {"cursedfate_auras", "com.qualatro.auras.", "opt", "dep"},
        {"cf_rezero_rem", "org.test.cf_rezero_rem.", "opt", "dep"},
        {"huragans_cursed_fate_addon", "com.tenshadows.", "opt", "dep"},
        {"cursedfate_roslon_angel", "com.cursedfate_roslon_angel.", "opt", "dep"},
        {"cfaddmod", "com.skala.cfaddmod.", "opt", "dep"},
    };

    private Mods() {}

    static ClassLoader loader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : Mods.class.getClassLoader();
    }

    /** Every mod that could load: stand-ins, then mods.toml mods (a mods.toml mod replaces a stand-in of the same id). */
    static List<Found> discover() throws IOException {
        List<Found> out = new ArrayList<>();
        Path stubs = codeSource(Mods.class);
        for (String[] s : STANDIN) out.add(new Found(s[0], stubs, s[1], s[3].isEmpty() ? List.of() : List.of("cursedfate"), !s[2].isEmpty()));
        for (URL url : Collections.list(loader().getResources("META-INF/mods.toml"))) {
            String text;
            try (InputStream in = url.openStream()) { text = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
            List<String> ids = new ArrayList<>(), deps = new ArrayList<>();
            String section = "";
            for (String raw : text.split("\n")) {
                String line = raw.trim();
                if (line.startsWith("[")) { section = line; continue; }
                int eq = line.indexOf('=');
                if (eq < 0 || line.startsWith("#") || !line.substring(0, eq).trim().equals("modId")) continue;
                String value = line.substring(eq + 1).trim();
                value = value.startsWith("\"") ? value.substring(1, value.indexOf('"', 1)) : value.split("\\s")[0];
                if (section.equals("[[mods]]")) ids.add(value);
                else if (section.startsWith("[[dependencies.")) deps.add(value);
            }
            for (String id : ids) {
                out.removeIf(f -> f.id().equals(id));
                out.add(new Found(id, rootOf(url), "", deps, false));
            }
        }
        return out;
    }

    static Path codeSource(Class<?> c) {
        try {
            return Path.of(c.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (Exception e) {
            throw new IllegalStateException("cannot locate the code of " + c, e);
        }
    }

    private static Path rootOf(URL url) throws IOException {
        try {
            if (url.getProtocol().equals("jar")) return Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI());
            return Path.of(url.toURI()).getParent().getParent();
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /** Scans a found mod's classes and adds its file to ModList. */
    static ModFile addToModList(Found f) {
        String[] prefixes = f.packages().isEmpty() ? new String[] {""} : f.packages().split(",");
        ModFile file = new ModFile(f.root(), ModFileScanData.scan(f.root(), name -> {
            for (String p : prefixes) if (name.startsWith(p)) return true;
            return false;
        }));
        file.addMod(f.id(), f.deps());
        ModList.get().addFile(file);
        return file;
    }

    /**
     * Constructs the mod's @Mod class (if it has one) and registers its @Mod.EventBusSubscriber classes on
     * their bus, as FML's mod container does. Client-only subscribers too: single player is the client dist.
     */
    static void construct(String id, ModFile file) throws ReflectiveOperationException {
        ModFileScanData scan = file.getScanResult();
        for (ModFileScanData.AnnotationData a : scan.getAnnotations()) {
            if (a.annotationType().equals(MOD) && id.equals(a.annotationData().get("value"))) {
                Class<?> main = Class.forName(a.clazz().getClassName(), true, loader());
                try {
                    main.getDeclaredConstructor().newInstance();
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw new IllegalStateException("mod " + id + " failed to construct: " + e.getCause(), e.getCause());
                }
            }
        }
        for (ModFileScanData.AnnotationData a : scan.getAnnotations()) {
            if (!a.annotationType().equals(SUBSCRIBER)) continue;
            Map<String, Object> v = a.annotationData();
            Object modid = v.get("modid");
            if (modid != null && !modid.equals("") && !modid.equals(id)) continue;
            Object sides = v.get("value");
            if (sides instanceof List<?> l && !l.contains("CLIENT")) continue;
            Class<?> c = Class.forName(a.clazz().getClassName(), true, loader());
            ("MOD".equals(v.get("bus")) ? FMLJavaModLoadingContext.get().getModEventBus() : MinecraftForge.EVENT_BUS).register(c);
        }
    }
}
