// Stand-in for LiquidFun written for this project: only boxes are supported.
package com.google.fpl.liquidfun;

public class PolygonShape extends Shape {
    private static final float EPS = 1e-4f;
    float hx;
    float hy;
    float cx;
    float cy;
    float angle;

    public void setAsBox(float hx, float hy) {
        setAsBox(hx, hy, 0, 0, 0);
    }

    public void setAsBox(float hx, float hy, float centerX, float centerY, float angle) {
        this.hx = hx;
        this.hy = hy;
        this.cx = centerX;
        this.cy = centerY;
        this.angle = angle;
    }

    @Override
    Shape copy() {
        PolygonShape p = new PolygonShape();
        p.setAsBox(hx, hy, cx, cy, angle);
        return p;
    }

    @Override
    boolean contains(float x, float y) {
        float[] l = rotate(x - cx, y - cy, -angle);
        return Math.abs(l[0]) <= hx && Math.abs(l[1]) <= hy;
    }

    /** Turns (x, y) by angle a, counter-clockwise. */
    static float[] rotate(float x, float y, float a) {
        float c = (float) Math.cos(a);
        float s = (float) Math.sin(a);
        return new float[] {c * x - s * y, s * x + c * y};
    }

    /** Grows box {minX, minY, maxX, maxY} (null: none yet) by this box's bounds. */
    float[] grow(float[] box) {
        float c = Math.abs((float) Math.cos(angle));
        float s = Math.abs((float) Math.sin(angle));
        float ex = c * hx + s * hy;
        float ey = s * hx + c * hy;
        if (box == null) {
            return new float[] {cx - ex, cy - ey, cx + ex, cy + ey};
        }
        box[0] = Math.min(box[0], cx - ex);
        box[1] = Math.min(box[1], cy - ey);
        box[2] = Math.max(box[2], cx + ex);
        box[3] = Math.max(box[3], cy + ey);
        return box;
    }

    /**
     * When the move from (x, y) by (dx, dy) enters this box from outside (or from its surface),
     * returns the fraction 0..1 of the move at which it does and puts the face's axis (0 = x,
     * 1 = y, in the box's frame) in axis[0]; otherwise returns -1.
     */
    float entry(float x, float y, float dx, float dy, int[] axis) {
        float[] l = rotate(x - cx, y - cy, -angle);
        float[] d = rotate(dx, dy, -angle);
        float[] h = {hx, hy};
        if (Math.abs(l[0]) < hx - EPS && Math.abs(l[1]) < hy - EPS) {
            return -1;
        }
        float tIn = -Float.MAX_VALUE;
        float tOut = Float.MAX_VALUE;
        int a = -1;
        for (int k = 0; k < 2; k++) {
            if (d[k] == 0) {
                if (Math.abs(l[k]) > h[k]) {
                    return -1;
                }
                continue;
            }
            float face = d[k] > 0 ? -h[k] : h[k];
            float t1 = (face - l[k]) / d[k];
            if (t1 > tIn) {
                tIn = t1;
                a = k;
            }
            tOut = Math.min(tOut, (-face - l[k]) / d[k]);
        }
        if (a < 0 || tIn > tOut || tIn > 1 || tOut < 0) {
            return -1;
        }
        float face = d[a] > 0 ? -h[a] : h[a];
        if ((face - l[a]) * Math.signum(d[a]) < -EPS) {
            return -1;
        }
        axis[0] = a;
        return Math.max(tIn, 0);
    }
}
