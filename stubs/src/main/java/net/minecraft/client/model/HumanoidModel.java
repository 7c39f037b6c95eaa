// Stand-in for Minecraft's HumanoidModel: head, body, arms and legs posed from walk, idle bob and head look.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart f_102808_ = new ModelPart();
    public final ModelPart f_102810_ = new ModelPart();
    public final ModelPart f_102811_ = new ModelPart();
    public final ModelPart f_102812_ = new ModelPart();
    public final ModelPart f_102813_ = new ModelPart();
    public final ModelPart f_102814_ = new ModelPart();

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Only walk swing, idle arm bob and head look are set; Minecraft's setupAnim also handles
        // riding, crouching, attacks, swimming and held-item arm poses.
        f_102808_.f_104204_ = netHeadYaw * ((float) Math.PI / 180F);
        f_102808_.f_104203_ = headPitch * ((float) Math.PI / 180F);
        f_102810_.f_104204_ = 0.0F;
        f_102811_.f_104203_ = (float) Math.cos(limbSwing * 0.6662F + Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        f_102812_.f_104203_ = (float) Math.cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F;
        f_102811_.f_104205_ = (float) Math.cos(ageInTicks * 0.09F) * 0.05F + 0.05F;
        f_102812_.f_104205_ = -((float) Math.cos(ageInTicks * 0.09F) * 0.05F + 0.05F);
        f_102811_.f_104203_ += (float) Math.sin(ageInTicks * 0.067F) * 0.05F;
        f_102812_.f_104203_ -= (float) Math.sin(ageInTicks * 0.067F) * 0.05F;
        f_102813_.f_104203_ = (float) Math.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        f_102814_.f_104203_ = (float) Math.cos(limbSwing * 0.6662F + Math.PI) * 1.4F * limbSwingAmount;
    }

    @Override
    public String describePose() {
        float most = 0;
        for (ModelPart p : new ModelPart[] {f_102808_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_})
            most = Math.max(most, Math.max(Math.abs(p.f_104203_), Math.max(Math.abs(p.f_104204_), Math.abs(p.f_104205_))));
        return most < 1.0E-4F ? "limbs=rest" : String.format("limbs=posed(%.2f)", most);
    }
}
