// Stand-in for forgespi's IModFile: a mod jar or folder, its mods and its class scan.
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;
import java.util.List;

import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.language.ModFileScanData;

public interface IModFile {
    List<IModInfo> getModInfos();

    ModFileScanData getScanResult();

    Path getFilePath();
}
