// Stand-in for Minecraft's ModelPart: one posable model part (rotation in radians).
package net.minecraft.client.model.geom;

public class ModelPart {
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
}
