// Stand-in for GeckoLib's GeoEntityRenderer: poses a GeckoLib entity, runs its animation controllers and records the draw.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

import standin.Console;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> {
    protected final GeoModel<T> model;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @Override
    public ResourceLocation m_5478_(T animatable) {
        return model.getTextureResource(animatable);
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();
        float bodyYaw = entity instanceof LivingEntity living ? living.f_20883_ : entityYaw;
        float ageInTicks = entity.f_19797_ + partialTick;
        applyRotations(entity, poseStack, ageInTicks, bodyYaw, partialTick);
        float speed = LivingEntityRenderer.walkSpeed(entity);
        AnimatableManager<T> manager = entity.getAnimatableInstanceCache().getManagerForId(entity.m_19879_());
        List<Integer> before = new ArrayList<>();
        for (AnimationController<T> c : manager.getAnimationControllers().values()) before.add(c.processCount());
        // limbSwing is age times speed here; GeckoLib reads both limb values from the entity's
        // walk animation.
        model.handleAnimations(entity, entity.m_19879_(), new AnimationState<>(entity, ageInTicks * speed, speed, partialTick, speed > 0.015F));
        StringBuilder anims = new StringBuilder();
        int i = 0;
        for (AnimationController<T> c : manager.getAnimationControllers().values()) {
            Object raw = c.getCurrentRawAnimation();
            anims.append(' ').append(c.getName()).append('=').append(raw == null ? "none" : raw)
                    .append('(').append(c.getAnimationState().name().toLowerCase()).append(c.processCount() == before.get(i++) ? ", held)" : ")");
        }
        // Instead of drawing the model into bufferSource as GeckoLib does, this stub prints one
        // render line.
        Console.println("[render] entity " + f_114476_.describe(entity) + " geo=" + model.getModelResource(entity) + " texture="
                + m_5478_(entity) + " pose=" + LivingEntityRenderer.poseOf(poseStack) + anims);
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    protected void applyRotations(T animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
        // Only the yaw turn and the death tilt are applied here; GeckoLib also handles shaking,
        // sleeping, spin attacks and upside-down entities.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - rotationYaw));
        if (animatable instanceof LivingEntity living && living.f_20919_ > 0) {
            float f = (float) Math.sqrt((living.f_20919_ + partialTick - 1.0F) / 20.0F * 1.6F);
            poseStack.m_252781_(Axis.ZP.m_252977_(Math.min(f, 1.0F) * getDeathMaxRotation(animatable)));
        }
    }

    protected float getDeathMaxRotation(T animatable) {
        return 90.0F;
    }
}
