// Stand-in for Minecraft's RandomSource: a random number generator.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource m_216327_() { return m_216335_(new Random().nextLong()); }

    static RandomSource m_216335_(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            public int m_188503_(int bound) { return r.nextInt(bound); }
            public int m_188502_() { return r.nextInt(); }
            public float m_188501_() { return r.nextFloat(); }
            public double m_188500_() { return r.nextDouble(); }
            public boolean m_188499_() { return r.nextBoolean(); }
            public void m_188584_(long seed) { r.setSeed(seed); }
        };
    }

    int m_188503_(int bound);

    int m_188502_();

    float m_188501_();

    double m_188500_();

    boolean m_188499_();

    void m_188584_(long seed);

    default int m_216339_(int min, int maxExclusive) { return min + m_188503_(maxExclusive - min); }
}
