// Stand-in for Minecraft's LivingEntityRenderer: turns the pose stack by body yaw and death, poses the model and records the draw.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import standin.Console;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> {
    protected M f_115290_;

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Forge posts RenderLivingEvent.Pre and Post around this draw; this stub posts neither and
        // draws no render layers.
        poseStack.m_85836_();
        // Uses this tick's body and head yaw without blending by partialTick; Minecraft
        // interpolates from the previous tick.
        float bodyRot = entity.f_20883_;
        float netHeadYaw = ((entity.f_20885_ - bodyRot) % 360.0F + 540.0F) % 360.0F - 180.0F;
        float ageInTicks = entity.f_19797_ + partialTick;
        m_7523_(entity, poseStack, ageInTicks, bodyRot, partialTick);
        float speed = walkSpeed(entity);
        f_115290_.m_6973_(entity, ageInTicks * speed, speed, ageInTicks, netHeadYaw, entity.m_146909_());
        if (!entity.m_20145_())
            Console.println("[render] entity " + f_114476_.describe(entity) + describeModel(entity) + " texture=" + m_5478_(entity)
                    + " pose=" + poseOf(poseStack) + " " + f_115290_.describePose());
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /** Extra text about the model, e.g. a player's skin model and cape. */
    protected String describeModel(T entity) {
        return "";
    }

    protected void m_7523_(T entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - rotationYaw));
        if (entity.f_20919_ > 0) {
            float f = (float) Math.sqrt((entity.f_20919_ + partialTick - 1.0F) / 20.0F * 1.6F);
            poseStack.m_252781_(Axis.ZP.m_252977_(Math.min(f, 1.0F) * m_6441_(entity)));
        }
    }

    protected float m_6441_(T entity) {
        return 90.0F;
    }

    @Override
    protected boolean m_6512_(T entity) {
        // Skips Minecraft's name range limit of 64 blocks (32 while sneaking), its team visibility
        // rules and its vehicle check.
        return entity != f_114476_.camera() && !entity.m_20145_() && (entity instanceof Player || entity.m_8077_());
    }

    /** Horizontal speed from the last move, as limb swing amount (0..1). */
    public static float walkSpeed(Entity entity) {
        double dx = entity.m_20185_() - entity.f_19854_, dz = entity.m_20189_() - entity.f_19856_;
        return (float) Math.min(1.0D, Math.sqrt(dx * dx + dz * dz) * 4.0D);
    }

    /** Which way the model's up axis points after the pose stack's transforms. */
    public static String poseOf(PoseStack poseStack) {
        double[] up = poseStack.m_85850_().direction(0, 1, 0);
        double len = Math.sqrt(up[0] * up[0] + up[1] * up[1] + up[2] * up[2]);
        double y = len == 0 ? 1 : up[1] / len;
        return y > 0.5 ? "upright" : y < -0.5 ? "upside-down" : "lying";
    }
}
