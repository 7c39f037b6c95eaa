// Stand-in for Forge's GameData: fires the registry events on the mod bus (the host calls this after constructing the mods).
package net.minecraftforge.registries;

import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class GameData {
    public static void postRegisterEvents() {
        for (IForgeRegistry<?> registry : ForgeRegistries.ALL)
            FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterEvent(registry));
    }
}
