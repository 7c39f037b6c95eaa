// Stand-in for the base mod's effects: cursedfate:burnout (after a domain) and cursedfate:simple_domain.
package cursedfate.init;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class CursedfateModMobEffects {
    public static final DeferredRegister<MobEffect> REGISTRY = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "cursedfate");
    public static final RegistryObject<MobEffect> BURNOUT = REGISTRY.register("burnout", () -> new MobEffect(MobEffectCategory.HARMFUL, 0x555555) {});
    public static final RegistryObject<MobEffect> SIMPLE_DOMAIN = REGISTRY.register("simple_domain", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x99CCFF) {});
}
