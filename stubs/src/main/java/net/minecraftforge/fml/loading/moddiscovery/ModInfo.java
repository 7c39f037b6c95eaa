// Stand-in for FML's ModInfo: one mod of a mod file, with its declared dependencies.
package net.minecraftforge.fml.loading.moddiscovery;

import java.util.List;

import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;

public class ModInfo implements IModInfo {
    private final ModFile file;
    private final String modId;
    private final List<ModVersion> dependencies;

    ModInfo(ModFile file, String modId, List<String> dependencies) {
        this.file = file;
        this.modId = modId;
        this.dependencies = dependencies.stream().map(id -> (ModVersion) new Dependency(this, id)).toList();
    }

    private record Dependency(IModInfo owner, String modId) implements ModVersion {
        @Override
        public String getModId() { return modId; }

        @Override
        public IModInfo getOwner() { return owner; }
    }

    @Override
    public String getModId() { return modId; }

    @Override
    public String getDisplayName() { return modId; }

    @Override
    public IModFileInfo getOwningFile() { return file; }

    @Override
    public List<? extends ModVersion> getDependencies() { return dependencies; }

    @Override
    public String toString() { return "ModInfo(" + modId + ")"; }
}
