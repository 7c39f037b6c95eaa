// Stand-in for Minecraft's EntityTypeTest: a typed filter that casts an entity to T or gives null.
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
    static <B, T extends B> EntityTypeTest<B, T> m_156916_(Class<T> clazz) {
        return new EntityTypeTest<>() {
            public T m_141992_(B entity) { return clazz.isInstance(entity) ? clazz.cast(entity) : null; }
            public Class<? extends B> m_142225_() { return clazz; }
        };
    }

    T m_141992_(B entity);

    Class<? extends B> m_142225_();
}
