// Stand-in for the corpse mod's corpse renderer: draws the dead player's model (a DummyPlayer) lying on the ground, bones once a skeleton.
package de.maxhenkel.corpse.entities;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class CorpseRenderer extends EntityRenderer<CorpseEntity> {
    private static final ResourceLocation SKELETON = new ResourceLocation("minecraft", "textures/entity/skeleton/skeleton.png");
    /** One dummy per corpse entity id. */
    private final Map<Integer, DummyPlayer> dummies = new HashMap<>();

    public CorpseRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    public ResourceLocation m_5478_(CorpseEntity entity) { return SKELETON; }

    public void m_7392_(CorpseEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // A skeleton corpse gets only the base renderer's pass here, which draws no body model,
        // unlike the corpse mod, which draws a skeleton model for it.
        if (entity.isSkeleton() || !(entity.m_9236_() instanceof ClientLevel level)) {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
            return;
        }
        UUID owner = entity.getCorpseUUID().orElse(new UUID(0, 0));
        DummyPlayer dummy = dummies.computeIfAbsent(entity.m_19879_(),
                id -> new DummyPlayer(level, new GameProfile(owner, entity.getCorpseName()), entity.getCorpseModel()));
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-entity.m_146908_()));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
        poseStack.m_85837_(0.0, -1.0, 0.125);
        Minecraft.m_91087_().m_91290_().m_114382_(dummy).m_7392_(dummy, 0.0F, 1.0F, poseStack, buffer, packedLight);
        poseStack.m_85849_();
    }
}
