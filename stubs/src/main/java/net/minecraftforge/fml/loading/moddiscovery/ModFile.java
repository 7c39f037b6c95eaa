// Stand-in for FML's mod file: a jar or folder, the mods it declares, and its class scan (the host builds these).
package net.minecraftforge.fml.loading.moddiscovery;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.language.ModFileScanData;
import net.minecraftforge.forgespi.locating.IModFile;

public class ModFile implements IModFile, IModFileInfo {
    private final Path path;
    private final ModFileScanData scan;
    private final List<IModInfo> mods = new ArrayList<>();

    public ModFile(Path path, ModFileScanData scan) {
        this.path = path;
        this.scan = scan;
    }

    /** Declares a mod of this file; dependencies are the mod ids it depends on. */
    public ModInfo addMod(String modId, List<String> dependencies) {
        ModInfo info = new ModInfo(modId, dependencies);
        mods.add(info);
        return info;
    }

    @Override
    public List<IModInfo> getModInfos() { return Collections.unmodifiableList(mods); }

    @Override
    public List<IModInfo> getMods() { return getModInfos(); }

    @Override
    public ModFileScanData getScanResult() { return scan; }

    @Override
    public Path getFilePath() { return path; }

    @Override
    public IModFile getFile() { return this; }

    @Override
    public String toString() { return "Mod File: " + path; }
}
