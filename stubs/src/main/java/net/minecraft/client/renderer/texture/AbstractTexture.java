// Stand-in for Minecraft's AbstractTexture: a texture object with a GL id handed out by the texture manager.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    private static int nextId = 1;
    protected int f_117950_ = -1;
    /** How many times the pixels were sent to the GPU. */
    protected int uploads;

    public int m_117963_() {
        if (f_117950_ == -1) f_117950_ = nextId++;
        return f_117950_;
    }

    public int uploads() { return uploads; }

    @Override
    public void close() {
        f_117950_ = -1;
    }
}
