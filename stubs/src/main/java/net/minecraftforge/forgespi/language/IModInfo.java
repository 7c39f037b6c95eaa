// Stand-in for forgespi's IModInfo: one mod declared in a mod file, with its dependencies.
package net.minecraftforge.forgespi.language;

import java.util.List;

public interface IModInfo {
    String getModId();

    List<? extends ModVersion> getDependencies();

    interface ModVersion {
        String getModId();
    }
}
