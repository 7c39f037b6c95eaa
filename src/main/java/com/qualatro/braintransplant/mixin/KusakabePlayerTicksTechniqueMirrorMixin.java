/*
 * Replaces the first CursedFateBridge.readString call in Kusakabe's PlayerTicksProcedure.execute.
 * While the kusakabe_ct compat is active, players that KusakabeCompat.nssRelevant accepts have the
 * value reported as NewShadowStyle.
 */
package com.qualatro.braintransplant.mixin;

import com.qualatro.braintransplant.compat.KusakabeCompat;
import com.qualatro.braintransplant.compat.OptionalCompat;
import com.weakerthanman.kusakabect.helpers.CursedFateBridge;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "com.weakerthanman.kusakabect.procedures.PlayerTicksProcedure", remap = false)
public class KusakabePlayerTicksTechniqueMirrorMixin {

    private static final String NEW_SHADOW_STYLE = "NewShadowStyle";

    /**
     * ordinal 0 limits the redirect to the first readString call in execute; later reads are
     * unaffected.
     */
    @Redirect(
            method = "execute",
            at = @At(value = "INVOKE",
                    target = "Lcom/weakerthanman/kusakabect/helpers/CursedFateBridge;readString(Lnet/minecraft/world/entity/Entity;Ljava/lang/String;)Ljava/lang/String;",
                    ordinal = 0))
    private static String cursedfatebraintransplant$mirrorNewShadowStyle(Entity entity, String field) {
        // The original read always happens first and is returned unchanged when the conditions
        // below fail.
        String value = CursedFateBridge.readString(entity, field);
        // Short-circuit order means nssRelevant is called only for players, and only after active
        // returns true.
        if (entity instanceof Player player && OptionalCompat.active(OptionalCompat.KUSAKABE)
                && KusakabeCompat.nssRelevant(player)) {
            return NEW_SHADOW_STYLE;
        }
        return value;
    }
}
