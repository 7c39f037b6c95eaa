// Stand-in game: starts the game in-process as Forge and Minecraft would (mixins, mods, mod-bus events, world, client).
package standin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.moddiscovery.ModFile;
import net.minecraftforge.registries.GameData;
import standin.mixin.MixinAgent;

public final class Game {
    /** Start options: the optional mods switched on (default none), a world folder (default: in memory), hardcore. */
    public record Options(Set<String> mods, String world, boolean hardcore) {
        public static Options none() { return new Options(Set.of(), null, false); }

        /** `--mods a,b` and/or `--all-mods`; `--world <folder>` (saved on stop); `--hardcore`. */
        public static Options parse(String... args) {
            Set<String> mods = new LinkedHashSet<>();
            String world = null;
            boolean hardcore = false;
            for (int i = 0; i < args.length; i++) {
                String list;
                if (args[i].equals("--all-mods")) { mods.add("*"); continue; }
                else if (args[i].equals("--hardcore")) { hardcore = true; continue; }
                else if (args[i].equals("--world") && i + 1 < args.length) { world = args[++i]; continue; }
                else if (args[i].equals("--mods") && i + 1 < args.length) list = args[++i];
                else if (args[i].startsWith("--mods=")) list = args[i].substring(7);
                else throw new IllegalArgumentException("unknown option " + args[i] + " (use --mods a,b or --all-mods)");
                for (String m : list.split(",")) if (!m.isBlank()) mods.add(m.trim());
            }
            return new Options(mods, world, hardcore);
        }
    }

    private static Options loadedWith;

    private Game() {}

    /**
     * Loads the mods (once a JVM, as the game does) and starts a fresh world with the client. Start lines are
     * printed on the console. Starting again after stop() gives a new world; the optional mods stay as first loaded.
     */
    public static synchronized void start(Options options) {
        if (Host.server != null) throw new IllegalStateException("the game is already running");
        if (loadedWith == null) {
            loadMods(options);
            loadedWith = options;
        } else if (!loadedWith.mods().equals(options.mods())) {
            throw new IllegalStateException("mods are loaded once a JVM; loaded with " + loadedWith.mods() + ", asked for " + options.mods());
        }
        startWorld(options);
    }

    private static void loadMods(Options options) {
        if (!MixinAgent.active()) throw new IllegalStateException("the mixin agent is not running: start the JVM with -javaagent:<stubs>/target/standin-game.jar");
        try {
            List<Mods.Found> found = Mods.discover();
            Set<String> optional = new LinkedHashSet<>();
            for (Mods.Found f : found) if (f.optional()) optional.add(f.id());
            for (String m : options.mods()) if (!m.equals("*") && !optional.contains(m))
                throw new IllegalArgumentException("unknown optional mod " + m + "; known: " + optional);
            // Load order: the game, the base mod, the library, the optional mods, then mods.toml mods (the addon loads
            // AFTER them, as its mods.toml orders).
            List<Mods.Found> load = new ArrayList<>();
            for (Mods.Found f : found) if (!f.optional() && f.root().equals(Mods.codeSource(Mods.class))) load.add(f);
            for (Mods.Found f : found) if (f.optional() && (options.mods().contains("*") || options.mods().contains(f.id()))) load.add(f);
            for (Mods.Found f : found) if (!f.optional() && !load.contains(f)) load.add(f);
            List<ModFile> files = new ArrayList<>();
            for (Mods.Found f : load) {
                files.add(Mods.addToModList(f));
                Host.LOADED_MODS.add(f.id());
            }
            Console.println("[start] mods: " + String.join(", ", Host.LOADED_MODS));
            boolean[] fatal = new boolean[1];
            List<String> off = new ArrayList<>();
            for (Mods.Found f : found) if (f.optional() && !load.contains(f)) off.addAll(List.of(f.packages().split(",")));
            for (String line : MixinAgent.applyAll(fatal, t -> off.stream().anyMatch(t::startsWith))) Console.println(line);
            if (fatal[0]) throw new IllegalStateException("a required mixin failed to apply; see the [start] lines");
            for (int i = 0; i < load.size(); i++) Mods.construct(load.get(i).id(), files.get(i));
            // Each event is posted once, on the bus FMLJavaModLoadingContext.get() returns here;
            // Forge gives every mod its own mod bus and posts each loading event to all of them.
            IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
            // Only registration, capability, renderer and reload-listener events are posted here;
            // Forge's loading also fires setup events such as FMLCommonSetupEvent and
            // FMLClientSetupEvent.
            GameData.postRegisterEvents();
            modBus.post(new RegisterCapabilitiesEvent());
            EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
            modBus.post(renderers);
            EntityRenderers.registerAll(renderers.getRenderers());
            RegisterClientReloadListenersEvent reload = new RegisterClientReloadListenersEvent();
            modBus.post(reload);
            for (PreparableReloadListener l : reload.getListeners()) Minecraft.getInstance().registerReloadListener(l);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("mod loading failed: " + e, e);
        }
    }

    private static void startWorld(Options options) {
        MinecraftServer server = options.world() == null ? new MinecraftServer() : new MinecraftServer(new java.io.File(options.world()));
        if (options.hardcore()) server.setHardcore(true);
        Host.server = server;
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        Minecraft.getInstance().syncFromServer();
        Console.println("[start] world ready (game time " + server.m_129783_().m_46467_() + (server.m_7035_() ? ", hardcore" : "") + ")");
    }

    /** Logs every player out and stops the world (mods stay loaded). */
    public static synchronized void stop() {
        MinecraftServer server = Host.server;
        if (server == null) return;
        for (ServerPlayer p : new ArrayList<>(server.m_6846_().m_11314_())) Verbs.leave(p);
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.m_195514_();
        Host.server = null;
        Host.localPlayerName = null;
        Minecraft.getInstance().syncFromServer();
    }

    public static boolean running() { return Host.server != null; }

    /** Runs one console line; returns what it printed. */
    public static List<String> exec(String line) {
        Console.drain();
        Verbs.run(line);
        return Console.drain();
    }
}
