/*
 * Declares a deferred sound-event register under this addon's namespace and adds one activation
 * sound to it.
 */
package com.qualatro.braintransplant;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Brain Transplant's own sound events, registered under this addon's namespace.
 */
public class BrainTransplantSounds {
    /**
     * Entries here are only created after this register is attached to the mod event bus.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, BrainTransplantAddon.MOD_ID);

    /**
     * The registry name and the sound's resource location share one path, keeping both ids
     * identical.
     */
    public static final RegistryObject<SoundEvent> ACTIVATE = SOUND_EVENTS.register(
            "brain_transplant_activate",
            () -> SoundEvent.m_262824_(new ResourceLocation(BrainTransplantAddon.MOD_ID, "brain_transplant_activate")));
}
