// Stand-in game: the console verbs (join, tick, hit, key, menu, show ...) a job is run with.
package standin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.registries.ForgeRegistries;

import cursedfate.network.CursedfateModVariables;

final class Verbs {
    /** Last spawned entity of each type id (full "ns:path" and bare path). */
    private static final Map<String, Entity> LAST_SPAWNED = new HashMap<>();

    private Verbs() {}

    static void run(String raw) {
        verb(raw);
        // Messages the client sent during the line reach the server after it, as over a connection.
        if (Host.server != null) {
            net.minecraftforge.network.simple.SimpleChannel.flushToServer();
            Minecraft.getInstance().syncFromServer();
        }
    }

    private static void verb(String raw) {
        String line = raw.strip();
        if (line.isEmpty() || line.startsWith("#")) return;
        try {
            if (Host.server == null && !line.equals("help")) { Console.println("[error] the game is not running"); return; }
            if (line.startsWith("/")) { command(Host.server.m_129893_(), line); return; }
            String[] a = line.split("\\s+");
            switch (a[0]) {
                case "as" -> { ServerPlayer p = player(a, 1); if (p != null && line.indexOf('/') > 0) command(p.m_20203_(), line.substring(line.indexOf('/'))); }
                case "join" -> join(a);
                case "leave" -> { ServerPlayer p = player(a, 1); if (p != null) leave(p); }
                case "respawn" -> { ServerPlayer p = player(a, 1); if (p != null) respawn(p); }
                case "spawn" -> spawn(a);
                case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
                case "hit" -> hit(a);
                case "kill" -> kill(a);
                case "sneak" -> { ServerPlayer p = player(a, 1); if (p != null) { p.m_20260_(a.length > 2 && a[2].equals("on")); Console.println("[sneak] " + a[1] + " " + (p.m_6144_() ? "on" : "off")); } }
                case "key" -> { ServerPlayer p = player(a, 1); if (p != null) BaseModHooks.key(p, Integer.parseInt(a[2])); }
                case "menu" -> { ServerPlayer p = player(a, 1); if (p != null) BaseModHooks.menu(p); }
                case "click" -> BaseModHooks.click(line.substring(5).strip());
                case "button" -> { ServerPlayer p = player(a, 1); if (p != null) BaseModHooks.button(p, Integer.parseInt(a[2])); }
                case "proc" -> { ServerPlayer p = player(a, 2); if (p != null) proc(a[1], p); }
                case "chat" -> { ServerPlayer p = player(a, 1); if (p != null) chat(p, a.length > 2 ? line.split("\\s+", 3)[2] : ""); }
                case "render" -> Minecraft.getInstance().render();
                case "save" -> { Host.server.m_195514_(); Console.println("[save] saved"); }
                case "reload" -> { Minecraft.getInstance().reloadResources(); Console.println("[reload] resources reloaded"); }
                case "show" -> { Entity e = entity(a.length > 1 ? a[1] : null); if (e != null) show(e, a.length > 2 ? a[2] : ""); }
                case "help" -> Console.println("[help] /cmd | as <p> /cmd | join <p> [op] [x y z] | leave <p> | respawn <p> | spawn <type> [x y z] | tick [n]"
                        + " | hit <a> <t> [amount] | kill <v> [by <a>] | key <p> <n> | sneak <p> on|off | menu <p> | click <widget> | button <p> <id>"
                        + " | proc <Procedure> <p> | chat <p> <text> | render | reload | save | show <entity> [field prefix]; entities: name, #id or type id");
                default -> Console.println("[error] unknown verb: " + a[0] + " (try help)");
            }
        } catch (Exception e) {
            Console.println("[error] " + line + ": " + e);
            e.printStackTrace();
        }
    }

    private static void command(net.minecraft.commands.CommandSourceStack source, String cmd) {
        Host.server.m_129892_().m_230957_(source, cmd.startsWith("/") ? cmd.substring(1) : cmd);
        Minecraft.getInstance().syncFromServer();
    }

    // ---- entities

    private static ServerPlayer player(String[] a, int i) {
        if (a.length <= i) { Console.println("[error] missing player name"); return null; }
        ServerPlayer p = Host.server.m_6846_().m_11255_(a[i]);
        if (p == null) Console.println("[error] no player named " + a[i]);
        return p;
    }

    /** A player name, `#id`, or a type id (its last spawned one, else its newest in the level). Prints an [error] and returns null if none. */
    static Entity entity(String ref) {
        if (ref == null) { Console.println("[error] missing entity"); return null; }
        Entity e = null;
        if (ref.startsWith("#")) {
            try { e = Host.server.m_129783_().m_6815_(Integer.parseInt(ref.substring(1))); } catch (NumberFormatException ignored) {}
        } else {
            e = Host.server.m_6846_().m_11255_(ref);
            if (e == null) e = LAST_SPAWNED.get(ref);
            if (e != null && e.m_213877_()) e = null;
            if (e == null) for (Entity o : Host.server.m_129783_().entities()) { // newest of that type, e.g. one the mod spawned
                ResourceLocation k = ForgeRegistries.ENTITY_TYPES.getKey(o.m_6095_());
                if (k != null && (ref.equals(k.toString()) || ref.equals(k.m_135815_())) && (e == null || o.m_19879_() > e.m_19879_())) e = o;
            }
        }
        if (e == null) Console.println("[error] no entity " + ref);
        return e;
    }

    private static double[] pos(String[] a, int i, double[] def) {
        return a.length >= i + 3 ? new double[] {Double.parseDouble(a[i]), Double.parseDouble(a[i + 1]), Double.parseDouble(a[i + 2])} : def;
    }

    private static String at(Entity e) { return String.format("%.1f %.1f %.1f", e.m_20185_(), e.m_20186_(), e.m_20189_()); }

    // ---- verbs

    private static void join(String[] a) {
        if (a.length < 2) { Console.println("[error] join <player> [op] [x y z]"); return; }
        MinecraftServer server = Host.server;
        String name = a[1];
        if (server.m_6846_().m_11255_(name) != null) { Console.println("[error] " + name + " is already online"); return; }
        boolean op = a.length > 2 && a[2].equals("op");
        double[] p = pos(a, op ? 3 : 2, new double[] {0.5, 64, 0.5});
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerLevel level = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, level, profile);
        player.m_7678_(p[0], p[1], p[2], 0, 0);
        if (op) server.m_6846_().op(profile);
        if (Host.localPlayerName == null) Host.localPlayerName = name; // its connection is up before it starts tracking entities
        // Forge's PlayerList.placeNewPlayer posts PlayerLoggedInEvent itself. Here the verb posts
        // it after placeNewPlayer, with a client sync on either side.
        server.m_6846_().placeNewPlayer(player);
        Minecraft.getInstance().syncFromServer();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        Minecraft.getInstance().syncFromServer();
        Console.println("[join] " + name + (op ? " (op)" : "") + " #" + player.m_19879_() + " at " + at(player) + (Host.isLocal(player) ? " (local client)" : ""));
    }

    static void leave(ServerPlayer player) {
        String name = player.m_36316_().getName();
        // In Forge, PlayerList.remove posts PlayerLoggedOutEvent. Here the verb posts it just
        // before calling remove, so handlers still find the player online.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        Host.server.m_6846_().m_11286_(player);
        if (name.equals(Host.localPlayerName)) Host.localPlayerName = null;
        Minecraft.getInstance().syncFromServer();
        Console.println("[leave] " + name);
    }

    private static void respawn(ServerPlayer old) {
        if (old.m_6084_()) { Console.println("[error] " + old.m_36316_().getName() + " is alive"); return; }
        // In Forge, respawning through PlayerList.respawn leads to Clone and PlayerRespawnEvent
        // being posted. Here the verb posts both itself, in that order, with Clone's wasDeath set
        // to true to match keepEverything false.
        ServerPlayer fresh = Host.server.m_6846_().m_11236_(old, false);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, true));
        Minecraft.getInstance().syncFromServer();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, false));
        Minecraft.getInstance().syncFromServer();
        Console.println("[respawn] " + fresh.m_36316_().getName() + " #" + fresh.m_19879_() + " at " + at(fresh));
    }

    private static void spawn(String[] a) {
        if (a.length < 2) { Console.println("[error] spawn <entity type id> [x y z]"); return; }
        String id = a[1].contains(":") ? a[1] : "minecraft:" + a[1];
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id));
        if (type == null) { Console.println("[error] unknown entity type " + id); return; }
        ServerLevel level = Host.server.m_129783_();
        Entity local = Host.localPlayerName != null ? Host.server.m_6846_().m_11255_(Host.localPlayerName) : null;
        double[] p = pos(a, 2, local != null ? new double[] {local.m_20185_() + 3, local.m_20186_(), local.m_20189_()} : new double[] {3.5, 64, 0.5});
        Entity e = type.m_20615_(level);
        if (e == null) { Console.println("[error] cannot create " + id); return; }
        e.m_7678_(p[0], p[1], p[2], 0, 0);
        level.m_7967_(e);
        LAST_SPAWNED.put(id, e);
        LAST_SPAWNED.put(id.substring(id.indexOf(':') + 1), e);
        Minecraft.getInstance().syncFromServer();
        Console.println("[spawn] " + id + " #" + e.m_19879_() + " at " + at(e));
    }

    private static void tick(int n) {
        for (int i = 0; i < n && Host.server != null; i++) {
            // The real game ticks the client and the integrated server on their own threads, each
            // at its own pace. Here they run in lockstep: one server tick, told it always has time
            // left, then one client tick, then a flush of the client's messages.
            Host.server.m_5705_(() -> true);
            Minecraft.getInstance().tick();
            net.minecraftforge.network.simple.SimpleChannel.flushToServer();
        }
        Console.println("[tick] " + n + " (game time " + Host.server.m_129783_().m_46467_() + ")");
    }

    private static DamageSource attackBy(Entity attacker, Entity target) {
        if (attacker instanceof Player p) return target.m_269291_().m_269075_(p);
        if (attacker instanceof LivingEntity l) return target.m_269291_().m_269333_(l);
        return target.m_269291_().m_269264_();
    }

    private static void hit(String[] a) {
        if (a.length < 3) { Console.println("[error] hit <attacker> <target> [amount]"); return; }
        Entity attacker = entity(a[1]), target = entity(a[2]);
        if (attacker == null || target == null) return;
        float before = target instanceof LivingEntity l ? l.m_21223_() : 0;
        if (a.length < 4 && attacker instanceof Player p) p.m_5706_(target);
        else target.m_6469_(attackBy(attacker, target), a.length > 3 ? Float.parseFloat(a[3]) : 1f);
        Minecraft.getInstance().syncFromServer();
        if (target instanceof LivingEntity l)
            Console.println("[hit] " + name(attacker) + " -> " + name(target) + ": health " + before + " -> " + l.m_21223_() + (l.m_6084_() ? "" : " (dead)"));
    }

    private static void kill(String[] a) {
        if (a.length < 2) { Console.println("[error] kill <victim> [by <attacker>]"); return; }
        Entity victim = entity(a[1]);
        Entity attacker = a.length > 3 && a[2].equals("by") ? entity(a[3]) : null;
        if (victim == null || (a.length > 3 && attacker == null)) return;
        if (attacker == null) victim.m_6074_();
        else victim.m_6469_(attackBy(attacker, victim), Float.MAX_VALUE);
        Minecraft.getInstance().syncFromServer();
        boolean dead = !(victim instanceof LivingEntity l) || !l.m_6084_();
        Console.println("[kill] " + name(victim) + (attacker != null ? " by " + name(attacker) : "") + (dead ? ": dead" : ": survived"));
    }

    private static void chat(ServerPlayer p, String text) {
        ServerChatEvent event = new ServerChatEvent(p, text, Component.m_237113_("<" + p.m_36316_().getName() + "> " + text));
        // The real server sends chat as a signed player chat message. Here an event that is not
        // cancelled has its message broadcast through broadcastSystemMessage with overlay off.
        if (!MinecraftForge.EVENT_BUS.post(event)) Host.server.m_6846_().m_240416_(event.getMessage(), false);
    }

    /** Runs cursedfate.procedures.<name>.execute with arguments made from the player: level, x y z, the player. */
    private static void proc(String name, ServerPlayer p) throws Exception {
        String cls = name.contains(".") ? name : "cursedfate.procedures." + name;
        Class<?> c;
        try { c = Class.forName(cls, true, Mods.loader()); } catch (ClassNotFoundException e) { Console.println("[error] no procedure " + name); return; }
        Method m = Arrays.stream(c.getMethods()).filter(x -> x.getName().equals("execute") && Modifier.isStatic(x.getModifiers())).findFirst().orElse(null);
        if (m == null) { Console.println("[error] " + name + " has no static execute"); return; }
        Class<?>[] types = m.getParameterTypes();
        Object[] args = new Object[types.length];
        int coord = 0;
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            if (t == double.class) args[i] = coord == 0 ? p.m_20185_() : coord == 1 ? p.m_20186_() : p.m_20189_();
            if (t == double.class) coord++;
            else if (LevelAccessor.class.isAssignableFrom(t) || Level.class.isAssignableFrom(t) || t.isInstance(p.m_9236_())) args[i] = p.m_9236_();
            else if (t.isInstance(p)) args[i] = p;
            else if (t == boolean.class) args[i] = false;
            else if (t == int.class) args[i] = 0;
            else if (t == float.class) args[i] = 0f;
        }
        Object result;
        try { result = m.invoke(null, args); } catch (java.lang.reflect.InvocationTargetException e) { throw (Exception) (e.getCause() instanceof Exception x ? x : e); }
        Minecraft.getInstance().syncFromServer();
        Console.println("[proc] " + name + (m.getReturnType() == void.class ? " done" : " -> " + result));
    }

    static String name(Entity e) { return e instanceof Player p ? p.m_36316_().getName() : e.m_7755_().getString() + " #" + e.m_19879_(); }

    private static void show(Entity e, String prefix) throws IllegalAccessException {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
        String type = key != null ? key.toString() : e instanceof Player ? "minecraft:player" : e.getClass().getSimpleName();
        StringBuilder head = new StringBuilder("[show] " + name(e) + " #" + e.m_19879_() + " " + type + " at " + at(e));
        if (e instanceof LivingEntity l) head.append(" health ").append(l.m_21223_()).append('/').append(l.m_21233_()).append(l.m_6084_() ? "" : " dead");
        if (e.m_6144_()) head.append(" sneaking");
        Console.println(head.toString());
        CursedfateModVariables.PlayerVariables pv = e.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv != null) for (Field f : pv.getClass().getFields())
            if (!Modifier.isStatic(f.getModifiers()) && f.getName().startsWith(prefix)) Console.println("[show] pv " + f.getName() + "=" + f.get(pv));
        Console.println("[show] data " + e.getPersistentData());
        if (e instanceof LivingEntity l) for (MobEffectInstance effect : l.m_21220_())
            Console.println("[show] effect " + ForgeRegistries.MOB_EFFECTS.getKey(effect.m_19544_()) + " amplifier " + effect.m_19564_() + " duration " + effect.m_19557_());
    }
}
