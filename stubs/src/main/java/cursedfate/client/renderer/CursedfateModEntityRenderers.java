// Stand-in for the base mod's client renderers: GeckoLib bosses drawn with the texture each boss carries.
package cursedfate.client.renderer;

import cursedfate.entity.CursedfateBoss;
import cursedfate.init.CursedfateModEntities;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.EntityRenderersEvent;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class CursedfateModEntityRenderers {
    /** Mod bus, client only. */
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(CursedfateModEntities.SHINJUKU_SHOWDOWN_GOJOA.get(), context -> new GeoEntityRenderer<>(context, new BossModel<>()));
        event.registerEntityRenderer(CursedfateModEntities.SHINJUKU_SHOWDOWN_SUKUNAA.get(), context -> new GeoEntityRenderer<>(context, new BossModel<>()));
        event.registerEntityRenderer(CursedfateModEntities.YUJI_ITADORI.get(), context -> new GeoEntityRenderer<>(context, new BossModel<>()));
    }

    /** Model and animations by entity type, the texture by the boss's own texture name. */
    public static class BossModel<T extends CursedfateBoss> extends GeoModel<T> {
        @Override
        public ResourceLocation getModelResource(T boss) {
            return new ResourceLocation("cursedfate", "geo/" + boss.kind() + ".geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(T boss) {
            return new ResourceLocation("cursedfate", "textures/entities/" + boss.getTexture() + ".png");
        }

        @Override
        public ResourceLocation getAnimationResource(T boss) {
            return new ResourceLocation("cursedfate", "animations/" + boss.kind() + ".animation.json");
        }
    }
}
