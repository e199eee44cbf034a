// Stand-in for LiquidFun written for this project.
package com.google.fpl.liquidfun;

public class CircleShape extends Shape {
    float x;
    float y;
    float radius;

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    Shape copy() {
        CircleShape c = new CircleShape();
        c.setPosition(x, y);
        c.setRadius(radius);
        return c;
    }

    @Override
    boolean contains(float px, float py) {
        float dx = px - x;
        float dy = py - y;
        return dx * dx + dy * dy <= radius * radius;
    }
}
