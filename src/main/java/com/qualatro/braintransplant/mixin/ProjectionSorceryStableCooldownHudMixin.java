/*
 * Makes CooldownHud.shouldDisplayMaxOutputOnSlot read the technique from ClientStableTechnique
 * instead of PlayerVariables.Technique. Only that field read inside the method is redirected.
 */
package com.qualatro.braintransplant.mixin;

import com.bless.naoyaaddon.client.CooldownHud;
import com.qualatro.addonpatcher.ClientStableTechnique;

import cursedfate.network.CursedfateModVariables;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = CooldownHud.class, remap = false)
public class ProjectionSorceryStableCooldownHudMixin {
    @Redirect(method = "shouldDisplayMaxOutputOnSlot(Lnet/minecraft/world/entity/Entity;I)Z",
              at = @At(value = "FIELD", opcode = Opcodes.GETFIELD,
                       target = "Lcursedfate/network/CursedfateModVariables$PlayerVariables;Technique:Ljava/lang/String;"))
    private static String cursedfatebraintransplant$stableTechnique(CursedfateModVariables.PlayerVariables pv) {
        String s = ClientStableTechnique.get();
        // When no stable value is set (null), the field's own value is returned, so the method
        // behaves as the original.
        return s != null ? s : pv.Technique;
    }
}
