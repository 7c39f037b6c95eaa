// Stand-in for Minecraft's EntityModel: a model posed from an entity's animation inputs each frame.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> {
    public abstract void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch);

    /** Short text of the current pose, for the recorded draw. */
    public abstract String describePose();
}
