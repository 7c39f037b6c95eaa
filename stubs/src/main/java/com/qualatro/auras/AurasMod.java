// Stand-in for the optional aura addon's entry (@Mod "cursedfate_auras"); its work is done on the client by the icon helpers.
package com.qualatro.auras;

import net.minecraftforge.fml.common.Mod;

@Mod("cursedfate_auras")
public class AurasMod {
    public AurasMod() {
    }
}
