// Stand-in for Minecraft's client singleton: the local player's client (level mirror, screens, textures, resources, frame drawing).
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.ClasspathResources;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import standin.Host;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    public final Font f_91062_ = new Font();
    /**
     * The window is fixed at this size here, unlike the game's, whose size follows the real
     * display window and its GUI scale.
     */
    private final Window window = new Window(427, 240);
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new ClasspathResources();
    private final SkinManager skinManager = new SkinManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(this);
    private final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    private ClientPacketListener connection;
    private Level mirroredLevel;
    /** Which server entity object each client copy mirrors (a respawned player is a new object under the same id). */
    private final Map<Integer, Entity> sources = new HashMap<>();
    private double mouseX = -1, mouseY = -1;

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ClientPacketListener m_91403_() { return connection; }

    public TextureManager m_91097_() { return textureManager; }

    public ResourceManager m_91098_() { return resourceManager; }

    public SkinManager m_91109_() { return skinManager; }

    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }

    public Window m_91268_() { return window; }

    /**
     * Setting a null screen here only closes the current one, unlike the game, which opens the
     * title screen when no level is loaded and the death screen when the local player is dead.
     */
    public void m_91152_(Screen screen) {
        if (f_91080_ != null) f_91080_.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    /** Mouse position in GUI-scaled coordinates (what the next frame's screen sees). */
    public void moveMouse(double x, double y) {
        mouseX = x;
        mouseY = y;
    }

    public void registerReloadListener(PreparableReloadListener listener) {
        reloadListeners.add(listener);
    }

    /** Resource reload: entity renderers are made again and each registered listener reloads. */
    public void reloadResources() {
        entityRenderDispatcher.reload();
        // Only ResourceManagerReloadListeners reload here, at once on this thread, and other
        // listeners are skipped, unlike the game, which runs the prepare and apply stages of every
        // registered listener.
        for (PreparableReloadListener listener : reloadListeners)
            if (listener instanceof ResourceManagerReloadListener l) l.m_6213_(resourceManager);
    }

    /** One client tick: ClientTickEvent START, the level mirror update, ClientTickEvent END. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        syncFromServer();
        // The client ticks its own player copies, posting their player tick events on the client side.
        if (f_91073_ != null) for (Entity e : new ArrayList<>(f_91073_.entities())) if (e instanceof Player p) {
            // Both events fire back to back with no entity tick between them, unlike the game,
            // where each player's own tick runs its movement and update logic between START and
            // END.
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Mirrors the local player's server level into the client level, as the game's entity packets do. */
    public void syncFromServer() {
        MinecraftServer server = Host.server();
        ServerPlayer local = null;
        List<ServerPlayer> online = server == null ? List.of() : server.m_6846_().m_11314_();
        for (ServerPlayer sp : online)
            if (Host.isLocal(sp)) local = sp;
        if (local == null) {
            disconnect();
            return;
        }
        if (connection == null) connection = new ClientPacketListener();
        Set<UUID> uuids = new HashSet<>();
        for (ServerPlayer sp : online) {
            connection.addOrUpdate(sp.m_36316_(), sp.m_5833_());
            uuids.add(sp.m_20148_());
        }
        connection.retain(uuids);

        Level serverLevel = local.m_9236_();
        if (f_91073_ == null || mirroredLevel != serverLevel) {
            if (f_91073_ != null) for (Entity e : f_91073_.entities()) f_91073_.m_104739_(e.m_19879_(), Entity.RemovalReason.CHANGED_DIMENSION);
            f_91073_ = new ClientLevel();
            sources.clear();
            mirroredLevel = serverLevel;
        }
        ClientLevel level = f_91073_;
        level.setGameTime(serverLevel.m_46467_());
        LocalPlayer oldLocal = f_91074_;
        Set<Integer> seen = new HashSet<>();
        for (Entity se : serverLevel.entities()) {
            if (se.m_213877_()) continue;
            seen.add(se.m_19879_());
            Entity ce = level.m_6815_(se.m_19879_());
            if (ce != null && (sources.get(se.m_19879_()) != se || !ce.m_20148_().equals(se.m_20148_()))) ce = null;
            boolean fresh = ce == null;
            if (fresh) {
                ce = se instanceof Player p ? (Host.isLocal(p) ? new LocalPlayer(level, p.m_36316_()) : new RemotePlayer(level, p.m_36316_()))
                        : se.m_6095_().m_20615_(level);
                if (ce == null) continue;
                ce.m_20234_(se.m_19879_());
                ce.m_20084_(se.m_20148_());
            }
            copyState(se, ce, fresh);
            if (fresh) {
                level.m_104627_(se.m_19879_(), ce);
                sources.put(se.m_19879_(), se);
                if (ce instanceof LocalPlayer lp && level.m_6815_(lp.m_19879_()) == lp) f_91074_ = lp;
            }
        }
        for (Entity ce : level.entities())
            if (!seen.contains(ce.m_19879_())) level.m_104739_(ce.m_19879_(), Entity.RemovalReason.DISCARDED);
        sources.keySet().retainAll(seen);
        if (f_91074_ != oldLocal) {
            if (oldLocal == null) MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(f_91074_));
            else MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.Clone(oldLocal, f_91074_));
        }
        net.minecraftforge.network.simple.SimpleChannel.deliverHeld();
    }

    /** True while the local player was respawned on the server (a new object) and this client still shows the old one. */
    public boolean awaitsRespawn(ServerPlayer player) {
        Entity mirrored = sources.get(player.m_19879_());
        return f_91074_ != null && mirrored instanceof ServerPlayer && mirrored != player;
    }

    private static void copyState(Entity from, Entity to, boolean fresh) {
        to.m_20088_().copyFrom(from.m_20088_());
        double x = from.m_20185_(), y = from.m_20186_(), z = from.m_20189_();
        to.f_19854_ = fresh ? x : to.m_20185_();
        to.f_19855_ = fresh ? y : to.m_20186_();
        to.f_19856_ = fresh ? z : to.m_20189_();
        to.m_6034_(x, y, z);
        to.m_146922_(from.m_146908_());
        to.m_146926_(from.m_146909_());
        to.m_20256_(from.m_20184_());
        to.f_19797_ = from.f_19797_;
        if (from instanceof LivingEntity sl && to instanceof LivingEntity cl) {
            cl.f_20883_ = sl.f_20883_;
            cl.f_20885_ = sl.f_20885_;
            cl.f_20919_ = sl.f_20919_;
            for (EquipmentSlot slot : EquipmentSlot.values()) cl.m_8061_(slot, sl.m_6844_(slot).m_41777_());
            cl.m_21221_().clear(); // effects, as the server's mob-effect packets send them
            for (net.minecraft.world.effect.MobEffectInstance e : sl.m_21220_()) cl.m_21221_().put(e.m_19544_(), new net.minecraft.world.effect.MobEffectInstance(e));
        }
    }

    private void disconnect() {
        if (f_91074_ != null) MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(f_91074_));
        if (f_91080_ != null) m_91152_(null);
        if (f_91073_ != null) for (Entity e : f_91073_.entities()) f_91073_.m_104739_(e.m_19879_(), Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        f_91074_ = null;
        f_91073_ = null;
        mirroredLevel = null;
        sources.clear();
        connection = null;
    }

    /** One frame: the level's entities through their renderers (name tags included), the HUD overlays, then the open screen. */
    public void render() {
        // The partial tick is always 1 here, unlike the game, where it is the fraction of time
        // since the last tick.
        float partialTick = 1.0F;
        if (f_91073_ != null && f_91074_ != null) {
            double cx = f_91074_.m_20185_(), cy = f_91074_.m_20186_(), cz = f_91074_.m_20189_();
            Frustum frustum = new Frustum(128.0D);
            frustum.m_113002_(cx, cy, cz);
            PoseStack poseStack = new PoseStack();
            MultiBufferSource buffers = new MultiBufferSource.BufferSource();
            entityRenderDispatcher.prepare(f_91074_);
            for (Entity e : f_91073_.entities()) {
                if (e == f_91074_ || !entityRenderDispatcher.m_114397_(e, frustum, cx, cy, cz)) continue;
                // Every entity gets one fixed packed light value, unlike the game, which samples
                // the light at each entity's position.
                entityRenderDispatcher.m_114384_(e, e.m_20185_() - cx, e.m_20186_() - cy, e.m_20189_() - cz, e.m_146908_(), partialTick,
                        poseStack, buffers, 0xF000F0);
            }
            GuiGraphics hud = new GuiGraphics(this);
            for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
                // Only the overlay events are posted, because the vanilla overlays themselves draw
                // nothing here.
                if (MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(hud, partialTick, overlay.type()))) continue;
                MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(hud, partialTick, overlay.type()));
            }
        }
        if (f_91080_ != null) f_91080_.m_88315_(new GuiGraphics(this), (int) Math.floor(mouseX), (int) Math.floor(mouseY), partialTick);
    }
}
