/*
 * On server start, turns the hardcore possession game rule on in a hardcore world the first time
 * that world is started. The marker lives in the overworld's saved data. It is set and marked
 * dirty before the hardcore check, so non-hardcore worlds are marked too, and later starts never
 * touch the rule again, leaving any manual change in place.
 */
package com.qualatro.braintransplant;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Seeds the hardcore possession game rule once per world; a saved-data marker records that it ran.
@Mod.EventBusSubscriber(modid = BrainTransplantAddon.MOD_ID)
public final class HardcorePossessionDefault {
    private static final String DATA_ID = "cursedfate_brain_transplant_hardcore_possession_seeded";

    private HardcorePossessionDefault() {
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        ServerLevel overworld = event.getServer().m_129783_();
        // Loads the marker, or creates a fresh one with seeded false when the world has none.
        Marker marker = overworld.m_8895_().m_164861_(Marker::load, Marker::new, DATA_ID);
        if (marker.seeded)
            return;
        marker.seeded = true;
        // Marks the data dirty so the seeded flag is written on the next save.
        marker.m_77762_();

        if (event.getServer().m_7035_())
            event.getServer().m_129900_()
                    .m_46170_(ModGameRules.HARDCORE_POSSESSION).m_46246_(true, event.getServer());
    }

    /**
     * Holds one flag, saved under the tag key seeded; a missing key reads as false.
     */
    private static final class Marker extends SavedData {
        boolean seeded;

        static Marker load(CompoundTag tag) {
            Marker marker = new Marker();
            marker.seeded = tag.m_128471_("seeded");
            return marker;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128379_("seeded", seeded);
            return tag;
        }
    }
}
