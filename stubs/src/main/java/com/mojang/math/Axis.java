// Stand-in for Mojang's Axis: a unit axis that turns an angle into a rotation (axis + radians).
package com.mojang.math;

@FunctionalInterface
public interface Axis {
    Axis f_252529_ = of(1, 0, 0);
    Axis f_252436_ = of(0, 1, 0);
    Axis ZP = of(0, 0, 1);

    Rotation m_252961_(float radians);

    default Rotation m_252977_(float degrees) {
        return m_252961_((float) Math.toRadians(degrees));
    }

    static Axis of(float x, float y, float z) {
        return radians -> new Rotation(x, y, z, radians);
    }

    /** A rotation by an angle around a unit axis. */
    record Rotation(float x, float y, float z, float radians) {}
}
