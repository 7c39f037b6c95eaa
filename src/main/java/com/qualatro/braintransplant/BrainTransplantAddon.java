/*
 * Serves as the mod's entry point: it holds the technique's name, ability id, display name and
 * description lines. The constructor sets everything up at load time. It excludes the technique
 * from the addon registry and registers the boss-corpse handlers, the packets, the sounds,
 * entities and effects on the mod event bus, and the game rules. Compat hooks are routed through
 * OptionalCompat by key, and the attributes hook is registered on the client only.
 */
package com.qualatro.braintransplant;

import com.qualatro.addonpatcher.AddonTechniqueRegistry;
import com.qualatro.braintransplant.compat.AttributesLibCompat;
import com.qualatro.braintransplant.compat.CorpseForgeCompat;
import com.qualatro.braintransplant.compat.KusakabeCompat;
import com.qualatro.braintransplant.compat.KusakabeDirectAbilityCompat;
import com.qualatro.braintransplant.compat.OptionalCompat;
import com.qualatro.braintransplant.network.BrainTransplantNetwork;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(BrainTransplantAddon.MOD_ID)
public class BrainTransplantAddon {

    public static final String MOD_ID = "cursedfate_brain_transplant";
    public static final String TECHNIQUE_NAME = "BrainTransplant";
    public static final double ABILITY_ID = 9001.0D;
    public static final String ABILITY_NAME = "§4Hijack";
    public static final boolean NAOYAADDON_LOADED = OptionalCompat.active(OptionalCompat.NAOYA_ADDON);
    public static final boolean JUSTENOUGHBOSSES_LOADED = OptionalCompat.active(OptionalCompat.JUST_ENOUGH_BOSSES);

    /**
     * null, empty, "None" and a string of just two quote characters all count as having no
     * technique.
     */
    public static boolean isNoTechnique(String technique) {
        return technique == null || technique.isEmpty() || "None".equals(technique) || "\"\"".equals(technique);
    }

    public static final String[] ABILITY_DESCRIPTION_LINES = {
            "§4Hijack§r: Approach the corpse of a fellow",
            "sorcerer and insert your own brain",
            "inside of their skull.",
            "",
            "The body is the soul. So long as the body",
            "lives, the soul of the host will fight",
            "your influence pulling your punches."
    };

    public BrainTransplantAddon() {
        // Runs first in the constructor so the registry skips this technique when it handles addon
        // techniques.
        AddonTechniqueRegistry.registerExcludedTechnique(TECHNIQUE_NAME);

        MinecraftForge.EVENT_BUS.register(BossCorpses.class);

        // Register packets
        BrainTransplantNetwork.register();

        BrainTransplantSounds.SOUND_EVENTS.register(FMLJavaModLoadingContext.get().getModEventBus());
        ModEntities.ENTITY_TYPES.register(FMLJavaModLoadingContext.get().getModEventBus());
        ModEffects.MOB_EFFECTS.register(FMLJavaModLoadingContext.get().getModEventBus());
        ModGameRules.register();
        OptionalCompat.run(OptionalCompat.CORPSE, () -> CorpseForgeCompat.register());
        OptionalCompat.run(OptionalCompat.KUSAKABE, () -> KusakabeCompat.register());
        OptionalCompat.run(OptionalCompat.KUSAKABE,
                () -> KusakabeDirectAbilityCompat.register());
        CopyShiftIdentitySwap.register();

        // The nested supplier runs only on the client distribution, so the attributes compat is
        // never registered on a dedicated server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                OptionalCompat.run(OptionalCompat.ATTRIBUTES_LIB,
                        () -> AttributesLibCompat.register()));
    }
}
