// Stand-in for Minecraft's EntityRenderDispatcher: finds each entity's renderer and draws it relative to the camera.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

import standin.Console;

public class EntityRenderDispatcher {
    private final Minecraft minecraft;
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Map<String, PlayerRenderer> playerRenderers = new HashMap<>();
    private final Deque<Entity> drawing = new ArrayDeque<>();
    private Entity camera;

    public EntityRenderDispatcher(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    private EntityRendererProvider.Context context() {
        return new EntityRendererProvider.Context(this);
    }

    /** Renderers are made again from the providers (resource reload). */
    public void reload() {
        renderers.clear();
        playerRenderers.clear();
    }

    public void prepare(Entity camera) {
        this.camera = camera;
    }

    public Entity camera() {
        return camera;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            String model = "slim".equals(player.m_108564_()) ? "slim" : "default";
            // Renderers are made lazily on first request here; Minecraft builds all of them when
            // resources reload.
            return (EntityRenderer<? super T>) (Object) playerRenderers.computeIfAbsent(model, m -> new PlayerRenderer(context(), m.equals("slim")));
        }
        return (EntityRenderer<? super T>) renderers.computeIfAbsent(entity.m_6095_(), type -> create(type, entity));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private EntityRenderer<?> create(EntityType<?> type, Entity sample) {
        // A type with no registered provider gets a generic GeckoLib, humanoid or plain renderer
        // here; Minecraft's renderer setup fails for a type that has no provider.
        EntityRendererProvider<?> provider = EntityRenderers.PROVIDERS.get(type);
        if (provider != null) return provider.m_174009_(context());
        ResourceLocation id = typeId(type);
        ResourceLocation texture = new ResourceLocation(id.m_135827_(), "textures/entity/" + id.m_135815_() + ".png");
        if (sample instanceof GeoAnimatable) return new GeoEntityRenderer(context(), new DefaultedEntityGeoModel(id));
        if (sample instanceof LivingEntity) return new LivingEntityRenderer<LivingEntity, HumanoidModel<LivingEntity>>(context(), new HumanoidModel<>(), 0.5F) {
            @Override
            public ResourceLocation m_5478_(LivingEntity entity) { return texture; }
        };
        return new EntityRenderer<Entity>(context()) {
            @Override
            public ResourceLocation m_5478_(Entity entity) { return texture; }

            @Override
            public void m_7392_(Entity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int light) {
                Console.println("[render] entity " + describe(entity) + " box " + entity.m_20205_() + "x" + entity.m_20206_());
                super.m_7392_(entity, yaw, partialTick, poseStack, buffer, light);
            }
        };
    }

    @SuppressWarnings("unchecked")
    public <E extends Entity> boolean m_114397_(E entity, Frustum frustum, double camX, double camY, double camZ) {
        return ((EntityRenderer<E>) m_114382_(entity)).m_5523_(entity, frustum, camX, camY, camZ);
    }

    @SuppressWarnings("unchecked")
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick,
            PoseStack poseStack, MultiBufferSource buffer, int light) {
        EntityRenderer<E> renderer = (EntityRenderer<E>) m_114382_(entity);
        poseStack.m_85836_();
        poseStack.m_85837_(x, y, z);
        drawing.push(entity);
        // A failure here propagates as is, with no shadow, fire or hitbox drawn; Minecraft wraps
        // draw failures in a crash report.
        try {
            renderer.m_7392_(entity, yaw, partialTick, poseStack, buffer, light);
        } finally {
            drawing.pop();
            poseStack.m_85849_();
        }
    }

    public double m_114471_(Entity entity) {
        // Measures from the camera entity's position and gives 0 before prepare; Minecraft
        // measures from the Camera's position.
        if (camera == null) return 0;
        double dx = entity.m_20185_() - camera.m_20185_(), dy = entity.m_20186_() - camera.m_20186_(), dz = entity.m_20189_() - camera.m_20189_();
        return dx * dx + dy * dy + dz * dz;
    }

    /** Text naming an entity being drawn; inside another entity's draw it reads "<outer> as <drawn>". */
    public String describe(Entity drawn) {
        Entity outer = drawing.peekLast();
        return outer == null || outer == drawn ? name(drawn) : name(outer) + " as " + name(drawn);
    }

    private static String name(Entity e) {
        if (e instanceof Player p) return "player " + p.m_36316_().getName();
        ResourceLocation id = typeId(e.m_6095_());
        String text = ("minecraft".equals(id.m_135827_()) ? id.m_135815_() : id.toString()) + " #" + e.m_19879_();
        return e.m_8077_() ? text + " \"" + e.m_7770_().getString() + "\"" : text;
    }

    public static ResourceLocation typeId(EntityType<?> type) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        return id != null ? id : new ResourceLocation("minecraft", "unknown");
    }
}
