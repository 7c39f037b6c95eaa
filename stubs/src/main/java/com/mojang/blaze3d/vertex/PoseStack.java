// Stand-in for Blaze3D's PoseStack: a stack of 4x4 transforms (translate, rotate, scale).
package com.mojang.blaze3d.vertex;

import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    /** One entry: a row-major 4x4 matrix. */
    public static final class Pose {
        /**
         * Holds only the position matrix, in doubles, whereas the game's Pose uses floats and also
         * keeps a normal matrix.
         */
        final double[] m;

        Pose(double[] m) { this.m = m; }

        /** Where local point (x, y, z) lands. */
        public double[] point(double x, double y, double z) {
            return new double[] {m[0] * x + m[1] * y + m[2] * z + m[3], m[4] * x + m[5] * y + m[6] * z + m[7],
                    m[8] * x + m[9] * y + m[10] * z + m[11]};
        }

        /** Where local direction (x, y, z) points. */
        public double[] direction(double x, double y, double z) {
            return new double[] {m[0] * x + m[1] * y + m[2] * z, m[4] * x + m[5] * y + m[6] * z, m[8] * x + m[9] * y + m[10] * z};
        }
    }

    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(new double[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1}));
    }

    public void m_85836_() {
        stack.push(new Pose(stack.peek().m.clone()));
    }

    public void m_85849_() {
        // Throws at the root, where the game's pop would simply remove it.
        if (stack.size() == 1) throw new IllegalStateException("PoseStack popped past its root");
        stack.pop();
    }

    public Pose m_85850_() {
        return stack.peek();
    }

    public void m_85837_(double x, double y, double z) {
        mul(new double[] {1, 0, 0, x, 0, 1, 0, y, 0, 0, 1, z, 0, 0, 0, 1});
    }

    public void m_252880_(float x, float y, float z) {
        m_85837_(x, y, z);
    }

    public void m_85841_(float x, float y, float z) {
        mul(new double[] {x, 0, 0, 0, 0, y, 0, 0, 0, 0, z, 0, 0, 0, 0, 1});
    }

    public void m_252781_(Axis.Rotation r) {
        double len = Math.sqrt(r.x() * r.x() + r.y() * r.y() + r.z() * r.z());
        if (len == 0) return;
        double x = r.x() / len, y = r.y() / len, z = r.z() / len, c = Math.cos(r.radians()), s = Math.sin(r.radians()), t = 1 - c;
        mul(new double[] {t * x * x + c, t * x * y - s * z, t * x * z + s * y, 0, t * x * y + s * z, t * y * y + c,
                t * y * z - s * x, 0, t * x * z - s * y, t * y * z + s * x, t * z * z + c, 0, 0, 0, 0, 1});
    }

    private void mul(double[] b) {
        double[] a = stack.peek().m, r = new double[16];
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 4; j++)
                for (int k = 0; k < 4; k++) r[i * 4 + j] += a[i * 4 + k] * b[k * 4 + j];
        System.arraycopy(r, 0, a, 0, 16);
    }
}
