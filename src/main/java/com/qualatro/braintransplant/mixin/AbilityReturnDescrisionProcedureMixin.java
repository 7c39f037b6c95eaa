package com.qualatro.braintransplant.mixin;

import com.qualatro.addonpatcher.AddonTechniqueRegistry;
import com.qualatro.addonpatcher.ClientStableTechnique;
import com.qualatro.addonpatcher.ClientTechniqueRegistry;
import com.qualatro.addonpatcher.TechniqueEntry;
import com.qualatro.braintransplant.BrainTransplantAddon;
import com.qualatro.braintransplant.BrainTransplantDisguise;
import com.qualatro.braintransplant.ClientBrainTransplantState;
import com.qualatro.braintransplant.CopyHotbarBinding;
import com.qualatro.braintransplant.CopyTechniqueCatalog;
import com.qualatro.braintransplant.MaximumOutputNaming;
import com.qualatro.braintransplant.MaximumOutputScope;
import com.qualatro.braintransplant.MechamaruHotbarSwap;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.AbilityReturnDescrisionProcedure;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Shows the description of the effective technique, not the one stored: forces
 * {@code pv.Technique} (and a virtual {@code pv.AbilityToBind}, resolved to its native id) for
 * the duration of the native call.
 *
 * <p>The first line additionally gets a technique suffix on Maximum Output names through
 * {@link MaximumOutputNaming}. Brain Transplant's own abilities use
 * {@link com.qualatro.braintransplant.BrainTransplantAddon#ABILITY_DESCRIPTION_LINES} and
 * {@link CopyTechniqueCatalog#COPY_OVERRIDE_DESCRIPTION_LINES}.
 */
@Mixin(value = AbilityReturnDescrisionProcedure.class, remap = false)
public class AbilityReturnDescrisionProcedureMixin {
    private static final String MAXIMUM_OUTPUT_PREFIX = "§lMaximum Output";

    /**
     * Kept per thread, so a render on one thread never lets another thread's call pass the hook.
     */
    private static final ThreadLocal<Boolean> INNER_CALL = ThreadLocal.withInitial(() -> false);

    /** Replaces the description with one rendered under the effective technique; the nested call passes through. */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void cursedfatebraintransplant$wrapDescription(Entity entity, double returntextline,
                                                                  CallbackInfoReturnable<String> cir) {
        // True only around the nested call in describe; without this check the nested execute
        // would re-enter the hook endlessly.
        if (INNER_CALL.get()) {
            return;
        }
        if (entity == null) {
            return;
        }
        CursedfateModVariables.PlayerVariables pv = entity
                .getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pv == null) {
            return;
        }

        // Reset in finally, so an exception in the native code cannot leave later calls on this
        // thread passing straight through.
        INNER_CALL.set(true);
        try {
            cir.setReturnValue(cursedfatebraintransplant$describe(entity, pv, returntextline));
        } finally {
            INNER_CALL.set(false);
        }
    }

    private static String cursedfatebraintransplant$describe(Entity entity, CursedfateModVariables.PlayerVariables pv,
                                                             double returntextline) {
        int headLine = (int) returntextline - 1;
        // On the client, prefer the stable technique mirror over the raw pv.Technique.
        String technique = pv.Technique;
        if (entity.m_9236_() != null && entity.m_9236_().m_5776_()) {
            String stable = ClientStableTechnique.get();
            if (stable != null) {
                technique = stable;
            }
        }
        boolean brainTransplant = BrainTransplantAddon.TECHNIQUE_NAME.equals(technique);
        if (brainTransplant) {
            // Compared against the stored binding before any virtual-to-native resolution.
            if (pv.AbilityToBind == BrainTransplantAddon.ABILITY_ID) {
                String[] lines = BrainTransplantAddon.ABILITY_DESCRIPTION_LINES;
                return headLine >= 0 && headLine < lines.length ? lines[headLine] : "";
            }
            if (pv.AbilityToBind == CopyHotbarBinding.COPY_ABILITY_ID) {
                String[] lines = CopyTechniqueCatalog.COPY_OVERRIDE_DESCRIPTION_LINES;
                return headLine >= 0 && headLine < lines.length ? lines[headLine] : "";
            }
        }

        // Brain Transplant describes under Puppet Manipulation in Mechamaru form, otherwise under
        // the technique owning the bound ability (the clicked source first for maximum output on
        // the client).
        String effectiveTechnique = technique;
        String owning = "";
        // Mechamaru form takes precedence over any owning-technique lookup.
        if (brainTransplant && pv.InMechamaruForm) {
            owning = MechamaruHotbarSwap.PUPPET_TECHNIQUE;
        } else if (brainTransplant) {
            // For a maximum-output id on the client, the clicked source is tried first; an empty
            // result falls back to the owning technique of the bound id.
            if (MaximumOutputScope.isMaximumOutputAbilityId(pv.AbilityToBind)
                    && entity.m_9236_() != null && entity.m_9236_().m_5776_()) {
                owning = ClientBrainTransplantState.getClickedBindSource(pv.AbilityToBind);
            }
            if (owning.isEmpty()) {
                owning = ClientBrainTransplantState.getOwningTechnique(pv.AbilityToBind);
            }
        }
        // An empty owning name keeps the stored or stable technique. Players not using Brain
        // Transplant always keep it, because owning is set only in the Brain Transplant branches.
        if (!owning.isEmpty()) {
            effectiveTechnique = owning;
        }
        String text;
        // Holding the lock keeps other holders of the same lock from seeing the swapped values
        // during the render.
        synchronized (BrainTransplantDisguise.lock()) {
            String original = pv.Technique;
            double originalBind = pv.AbilityToBind;
            pv.Technique = effectiveTechnique;
            // The native procedure only knows native ids, so a virtual id is swapped for its native one.
            Double nativeId = cursedfatebraintransplant$resolveNativeAbilityId(entity, pv.AbilityToBind);
            if (nativeId != null) {
                pv.AbilityToBind = nativeId;
            }
            // The finally block puts back both stored values even if the native procedure throws.
            try {
                text = AbilityReturnDescrisionProcedure.execute(entity, returntextline);
            } finally {
                pv.Technique = original;
                pv.AbilityToBind = originalBind;
            }
        }
        // Only the first line is suffixed, and only when an effective technique name exists.
        if (returntextline == 1 && effectiveTechnique != null && !effectiveTechnique.isEmpty()) {
            text = MaximumOutputNaming.withTechniqueSuffix(text, MAXIMUM_OUTPUT_PREFIX, effectiveTechnique);
        }
        return text;
    }

    /** Resolves a virtual ability id to the source technique's native id, or null. */
    private static Double cursedfatebraintransplant$resolveNativeAbilityId(Entity entity, double virtualAbilityId) {
        if (entity.m_9236_() == null) {
            return null;
        }
        // The registry matches the side, so client descriptions follow the client's id mapping.
        TechniqueEntry entry = entity.m_9236_().m_5776_()
                ? ClientTechniqueRegistry.findByVirtualId(virtualAbilityId)
                : AddonTechniqueRegistry.findByVirtualId(virtualAbilityId);
        if (entry == null) {
            return null;
        }
        // For example, a base of 2000 and id 2004 give slot 4, which is used only if it lies
        // within slots() and is non-null.
        int slotIndex = (int) (virtualAbilityId - entry.virtualIdBase());
        if (slotIndex < 0 || slotIndex >= entry.slots().length || entry.slots()[slotIndex] == null) {
            return null;
        }
        return entry.slots()[slotIndex].nativeId();
    }
}
