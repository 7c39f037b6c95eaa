// Stand-in for Minecraft's PlayerRenderer: draws a client player with its skin, arm model ("default"/"slim"), cape and skin layers.
package net.minecraft.client.renderer.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.PlayerModelPart;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, HumanoidModel<AbstractClientPlayer>> {
    private final boolean slim;

    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        // Both arm models use the same HumanoidModel, so slim only changes the recorded text;
        // Minecraft builds a slim-armed PlayerModel.
        super(context, new HumanoidModel<>(), 0.5F);
        this.slim = slim;
    }

    @Override
    public ResourceLocation m_5478_(AbstractClientPlayer player) {
        return player.m_108560_();
    }

    @Override
    protected String describeModel(AbstractClientPlayer player) {
        List<String> parts = new ArrayList<>();
        for (PlayerModelPart part : PlayerModelPart.values())
            if (player.m_36170_(part)) parts.add(part.name().toLowerCase());
        ResourceLocation cape = player.m_108561_();
        return " model=" + (slim ? "slim" : "default") + " cape=" + (cape == null ? "none" : cape)
                + " parts=" + (parts.isEmpty() ? "none" : String.join(",", parts));
    }
}
