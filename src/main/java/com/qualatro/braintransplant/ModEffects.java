/*
 * Registers the Information Overload mob effect through a Forge deferred register. The effect has
 * no behaviour of its own and is read elsewhere only as a marker on players.
 */
package com.qualatro.braintransplant;

import java.util.function.Consumer;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEffects {

    /**
     * Forge builds each entry from its supplier when this register is processed, so
     * INFORMATION_OVERLOAD.get() is valid only after registration has run.
     */
    public static final DeferredRegister<MobEffect> MOB_EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, BrainTransplantAddon.MOD_ID);

    /**
     * "Information Overload" — a harmful effect with no tick behavior of its own, hidden from the
     * HUD via the client extension below.
     */
    public static final RegistryObject<MobEffect> INFORMATION_OVERLOAD = MOB_EFFECTS.register(
            "information_overload",
            () -> new MobEffect(MobEffectCategory.HARMFUL, 0x8B00FF) {
                // Forge calls this to collect the client extensions. The anonymous extension
                // overrides only isVisibleInGui, so every other hook keeps the interface's default
                // behaviour.
                @Override
                public void initializeClient(Consumer<IClientMobEffectExtensions> consumer) {
                    consumer.accept(new IClientMobEffectExtensions() {
                        @Override
                        public boolean isVisibleInGui(MobEffectInstance instance) {
                            return false;
                        }
                    });
                }
            });

    /**
     * Holds only static registry fields and is never instantiated.
     */
    private ModEffects() {
    }
}
