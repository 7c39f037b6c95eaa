// Stand-in for FML's ModInfo: one mod of a mod file, with its declared dependencies.
package net.minecraftforge.fml.loading.moddiscovery;

import java.util.List;

import net.minecraftforge.forgespi.language.IModInfo;

public class ModInfo implements IModInfo {
    private final String modId;
    private final List<ModVersion> dependencies;

    ModInfo(String modId, List<String> dependencies) {
        this.modId = modId;
        this.dependencies = dependencies.stream().map(id -> (ModVersion) new Dependency(id)).toList();
    }

    /**
     * Holds only a mod id; FML's dependency entries also carry a version range and ordering.
     */
    private record Dependency(String modId) implements ModVersion {
        @Override
        public String getModId() { return modId; }
    }

    @Override
    public String getModId() { return modId; }

    @Override
    public List<? extends ModVersion> getDependencies() { return dependencies; }

    @Override
    public String toString() { return "ModInfo(" + modId + ")"; }
}
