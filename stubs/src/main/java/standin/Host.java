// Stand-in game: holds the running game (server, local client player, loaded mods).
package standin;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public final class Host {
    static MinecraftServer server;
    static String localPlayerName;
    static final Set<String> LOADED_MODS = new LinkedHashSet<>();

    private Host() {}

    public static MinecraftServer server() { return server; }

    public static String localPlayerName() { return localPlayerName; }

    public static boolean isLocal(Player player) {
        return player != null && localPlayerName != null && localPlayerName.equals(player.m_36316_().getName());
    }

    public static boolean isModLoaded(String id) { return LOADED_MODS.contains(id); }

    /** Starts the game in-process (mods load once a JVM); same as the launcher with these options. */
    public static void start(String... options) { Game.start(Game.Options.parse(options)); }

    public static void stop() { Game.stop(); }

    /** A fresh world for a test: stops the running one (if any) and starts again with these options. */
    public static void fresh(String... options) {
        Game.stop();
        start(options);
    }

    /** Runs one console line and returns what it printed, one line each. */
    public static String run(String consoleLine) { return String.join("\n", Game.exec(consoleLine)); }
}
