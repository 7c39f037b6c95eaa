// Stand-in for FML's ModList: the loaded mod files and mods (the host adds them at start).
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final List<IModFileInfo> files = new ArrayList<>();
    private final Map<String, IModFileInfo> fileById = new LinkedHashMap<>();

    /**
     * Always one instance, empty at first; FML returns null here until the loader builds the mod
     * list.
     */
    public static ModList get() { return INSTANCE; }

    public synchronized void addFile(IModFileInfo file) {
        files.add(file);
        for (IModInfo mod : file.getMods()) fileById.put(mod.getModId(), file);
    }

    public synchronized boolean isLoaded(String modTarget) { return fileById.containsKey(modTarget); }

    public synchronized IModFileInfo getModFileById(String modid) { return fileById.get(modid); }

    public synchronized List<IModFileInfo> getModFiles() { return Collections.unmodifiableList(new ArrayList<>(files)); }
}
