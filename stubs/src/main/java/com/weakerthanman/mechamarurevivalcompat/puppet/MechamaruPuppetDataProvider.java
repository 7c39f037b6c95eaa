// Stand-in for the puppet addon's capability provider: attaches MechamaruPuppetData to players and keeps it across respawn.
package com.weakerthanman.mechamarurevivalcompat.puppet;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Attaches one MechamaruPuppetData to each player under CAPABILITY, stores it through its save and
 * load, and on clone copies the old player's data into the new one the same way.
 */
public class MechamaruPuppetDataProvider implements ICapabilitySerializable<CompoundTag> {
    public static final Capability<MechamaruPuppetData> CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {});
    private final MechamaruPuppetData data = new MechamaruPuppetData();
    private final LazyOptional<MechamaruPuppetData> instance = LazyOptional.of(() -> data);

    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        return cap == CAPABILITY ? instance.cast() : LazyOptional.empty();
    }

    public CompoundTag serializeNBT() { return data.save(); }

    public void deserializeNBT(CompoundTag tag) { data.load(tag); }

    @SubscribeEvent
    public static void attach(AttachCapabilitiesEvent<Entity> event) {
        if (event.getObject() instanceof Player) event.addCapability(new ResourceLocation("mechamaru_additions", "puppets"), new MechamaruPuppetDataProvider());
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        event.getOriginal().getCapability(CAPABILITY).ifPresent(from ->
                event.getEntity().getCapability(CAPABILITY).ifPresent(to -> to.load(from.save())));
    }
}
