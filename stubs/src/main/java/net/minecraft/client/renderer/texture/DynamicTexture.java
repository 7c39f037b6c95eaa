// Stand-in for Minecraft's DynamicTexture: a texture backed by a NativeImage the game can edit and re-upload.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
        m_117985_();
    }

    public NativeImage m_117991_() {
        return pixels;
    }

    public void m_117985_() {
        if (pixels == null) throw new IllegalStateException("Trying to upload disposed texture " + m_117963_());
        uploads++;
    }

    @Override
    public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
        super.close();
    }
}
