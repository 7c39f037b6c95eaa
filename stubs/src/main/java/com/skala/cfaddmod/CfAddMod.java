// Stand-in for the optional meditation addon's entry (@Mod "cfaddmod"): registers its meditation handler.
package com.skala.cfaddmod;

import com.skala.cfaddmod.event.handlers.MeditationHandler;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;

@Mod("cfaddmod")
public class CfAddMod {
    public CfAddMod() {
        MinecraftForge.EVENT_BUS.register(MeditationHandler.class);
    }
}
