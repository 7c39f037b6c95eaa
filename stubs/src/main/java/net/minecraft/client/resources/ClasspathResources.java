// Stand-in for the client's resource manager: finds assets/<namespace>/<path> on the class path (mods' resources).
package net.minecraft.client.resources;

import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Only the class path is searched here; the game's resource manager reads from the loaded resource
 * packs.
 */
public class ClasspathResources implements ResourceManager {
    @Override
    public Optional<Resource> m_213713_(ResourceLocation location) {
        String path = "assets/" + location.m_135827_() + "/" + location.m_135815_();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        URL url = (loader != null ? loader : ClasspathResources.class.getClassLoader()).getResource(path);
        return url == null ? Optional.empty() : Optional.of(new Resource("classpath", url::openStream));
    }
}
