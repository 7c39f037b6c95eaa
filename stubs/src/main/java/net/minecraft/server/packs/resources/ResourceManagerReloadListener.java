// Stand-in for Minecraft's ResourceManagerReloadListener: a reload listener that reloads from a ResourceManager at once.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void m_6213_(ResourceManager resourceManager);
}
