// Stand-in for GeckoLib's CoreGeoModel: a model whose bones can be looked up by name.
package software.bernie.geckolib.core.animatable.model;

import java.util.Optional;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public interface CoreGeoModel<E extends GeoAnimatable> {
    Optional<? extends CoreGeoBone> getBone(String name);
}
