// Stand-in for Minecraft's EntityRenderer: culling, texture and name tag (posting RenderNameTagEvent) for one entity type.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;

import standin.Console;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher f_114476_;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.f_114476_ = context.m_174022_();
    }

    public boolean m_5523_(T entity, Frustum frustum, double camX, double camY, double camZ) {
        // Skips the entity's own render-distance check and its no-culling flag, which Minecraft
        // checks before the frustum.
        return frustum.m_113029_(entity.m_20191_().m_82400_(0.5D));
    }

    public abstract ResourceLocation m_5478_(T entity);

    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        RenderNameTagEvent event = new RenderNameTagEvent(entity, entity.m_5446_(), this, poseStack, buffer, packedLight, partialTick);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getResult() != Event.Result.DENY && (event.getResult() == Event.Result.ALLOW || m_6512_(entity)))
            m_7649_(entity, event.getContent(), poseStack, buffer, packedLight);
    }

    protected boolean m_6512_(T entity) {
        // Shows the tag for any custom name; Minecraft also requires that the custom name be set
        // visible.
        return entity.m_8077_();
    }

    protected void m_7649_(T entity, Component text, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (f_114476_.m_114471_(entity) > 4096.0D) return;
        Console.println("[render] nametag \"" + text.getString() + "\" over " + f_114476_.describe(entity));
    }
}
