// Stand-in for GeckoLib's DefaultedEntityGeoModel: the conventional geo/, textures/ and animations/ entity paths.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public class DefaultedEntityGeoModel<T extends GeoAnimatable> extends GeoModel<T> {
    private final ResourceLocation asset;

    public DefaultedEntityGeoModel(ResourceLocation assetSubpath) {
        this.asset = assetSubpath;
    }

    private ResourceLocation at(String prefix, String suffix) {
        return new ResourceLocation(asset.m_135827_(), prefix + asset.m_135815_() + suffix);
    }

    @Override
    public ResourceLocation getModelResource(T animatable) { return at("geo/entity/", ".geo.json"); }

    @Override
    public ResourceLocation getTextureResource(T animatable) { return at("textures/entity/", ".png"); }

    @Override
    public ResourceLocation getAnimationResource(T animatable) { return at("animations/entity/", ".animation.json"); }
}
