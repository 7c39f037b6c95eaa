// Stand-in for Minecraft's MultiBufferSource: where renderers put vertices; here draws are recorded as text instead.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    /** The frame's buffer source. */
    class BufferSource implements MultiBufferSource {
    }
}
