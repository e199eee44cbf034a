// Stand-in for LiquidFun written for this project: a 2D vector.
package com.google.fpl.liquidfun;

public class Vec2 {
    private final float x;
    private final float y;

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
