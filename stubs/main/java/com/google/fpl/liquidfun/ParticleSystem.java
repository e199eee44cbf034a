// Stand-in for LiquidFun written for this project: point particles under gravity and damping,
// with no forces between them. Live particles are always at indices 0..count-1.
package com.google.fpl.liquidfun;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class ParticleSystem {
    private static final int X = 0, Y = 1, VX = 2, VY = 3, AGE = 4, LIFE = 5;
    private float[][] data = new float[6][64];
    private int count;
    private int maxCount;
    private float radius = 1;
    private float damping;

    ParticleSystem() {
    }

    /** 0 means no limit. */
    public void setMaxParticleCount(int count) {
        maxCount = count;
    }

    /**
     * The radius is only stored and nothing here reads it, while LiquidFun uses it for particle
     * size and contacts.
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setDamping(float damping) {
        this.damping = damping;
    }

    public ParticleGroup createParticleGroup(ParticleGroupDef def) {
        return new ParticleGroup(count);
    }

    public int createParticle(ParticleDef def) {
        if (maxCount > 0 && count >= maxCount) {
            return -1;
        }
        if (count == data[0].length) {
            for (int k = 0; k < data.length; k++) {
                data[k] = Arrays.copyOf(data[k], count * 2);
            }
        }
        float[] values = {def.x, def.y, def.vx, def.vy, 0, def.lifetime};
        for (int k = 0; k < data.length; k++) {
            data[k][count] = values[k];
        }
        return count++;
    }

    public int getParticleCount() {
        return count;
    }

    public float getPositionX(int index) {
        return data[X][index];
    }

    public float getPositionY(int index) {
        return data[Y][index];
    }

    /** Writes x, y float pairs from byte 0, in the buffer's byte order; position is unchanged. */
    public void copyPositionBuffer(int start, int count, ByteBuffer buffer) {
        for (int i = 0; i < available(start, count); i++) {
            buffer.putFloat(i * 8, data[X][start + i]);
            buffer.putFloat(i * 8 + 4, data[Y][start + i]);
        }
    }

    /** Writes r, g, b, a bytes, all 255, from byte 0. */
    public void copyColorBuffer(int start, int count, ByteBuffer buffer) {
        for (int i = 0; i < available(start, count) * 4; i++) {
            buffer.put(i, (byte) 255);
        }
    }

    /** Writes one float 0 per particle from byte 0. */
    public void copyWeightBuffer(int start, int count, ByteBuffer buffer) {
        for (int i = 0; i < available(start, count); i++) {
            buffer.putFloat(i * 4, 0f);
        }
    }

    public int destroyParticlesInShape(Shape shape, Transform xf) {
        int kept = 0;
        // Removal happens at once and the survivors shift down to lower indices, while LiquidFun
        // only marks matching particles and removes them during the next step.
        for (int i = 0; i < count; i++) {
            float[] p = PolygonShape.rotate(data[X][i] - xf.x, data[Y][i] - xf.y, -xf.angle);
            if (!shape.contains(p[0], p[1])) {
                move(i, kept++);
            }
        }
        int removed = count - kept;
        count = kept;
        return removed;
    }

    /** Nothing to free in Java. */
    public void delete() {
    }

    void step(float dt, float gx, float gy, List<PolygonShape> walls, float[] bounds) {
        // Every particle's velocity is scaled by 1/(1+damping*dt); for example, damping 2 and dt
        // 0.5 give 0.5. LiquidFun's damping acts on normal velocity at contacts instead.
        float damp = 1f / (1f + damping * dt);
        int kept = 0;
        int[] axis = new int[1];
        for (int i = 0; i < count; i++) {
            data[AGE][i] += dt;
            if (data[LIFE][i] > 0 && data[AGE][i] > data[LIFE][i]) {
                continue;
            }
            float x = data[X][i];
            float y = data[Y][i];
            float vx = (data[VX][i] + gx * dt) * damp;
            float vy = (data[VY][i] + gy * dt) * damp;
            float dx = vx * dt;
            float dy = vy * dt;
            float t = 2;
            PolygonShape hit = null;
            int hitAxis = 0;
            for (PolygonShape wall : walls) {
                float tw = wall.entry(x, y, dx, dy, axis);
                if (tw >= 0 && tw < t) {
                    t = tw;
                    hit = wall;
                    hitAxis = axis[0];
                }
            }
            if (hit == null) {
                x += dx;
                y += dy;
            } else {
                // stop on the face first reached and drop the velocity across it
                x += dx * t;
                y += dy * t;
                float[] v = PolygonShape.rotate(vx, vy, -hit.angle);
                v[hitAxis] = 0;
                v = PolygonShape.rotate(v[0], v[1], hit.angle);
                vx = v[0];
                vy = v[1];
            }
            if (bounds != null) {
                if (x < bounds[0] || x > bounds[2]) {
                    x = Math.max(bounds[0], Math.min(bounds[2], x));
                    vx = 0;
                }
                if (y < bounds[1] || y > bounds[3]) {
                    y = Math.max(bounds[1], Math.min(bounds[3], y));
                    vy = 0;
                }
            }
            data[X][i] = x;
            data[Y][i] = y;
            data[VX][i] = vx;
            data[VY][i] = vy;
            move(i, kept++);
        }
        count = kept;
    }

    private int available(int start, int count) {
        return Math.max(0, Math.min(count, this.count - start));
    }

    private void move(int from, int to) {
        for (float[] column : data) {
            column[to] = column[from];
        }
    }
}
