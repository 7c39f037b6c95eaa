// Stand-in for Minecraft's Frustum: what the camera can see, here every box within the render distance of the camera.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    private final double range;
    private double camX, camY, camZ;

    public Frustum(double range) {
        this.range = range;
    }

    public void m_113002_(double x, double y, double z) {
        camX = x;
        camY = y;
        camZ = z;
    }

    public boolean m_113029_(AABB box) {
        double dx = Math.max(0, Math.max(box.f_82288_ - camX, camX - box.f_82291_));
        double dy = Math.max(0, Math.max(box.f_82289_ - camY, camY - box.f_82292_));
        double dz = Math.max(0, Math.max(box.f_82290_ - camZ, camZ - box.f_82293_));
        return dx * dx + dy * dy + dz * dz <= range * range;
    }
}
