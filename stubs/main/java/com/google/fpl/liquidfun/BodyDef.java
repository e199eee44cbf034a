// Stand-in for LiquidFun written for this project; the default is a static body at (0, 0).
package com.google.fpl.liquidfun;

public class BodyDef {
    BodyType type = BodyType.staticBody;
    float x;
    float y;

    public void setType(BodyType type) {
        this.type = type;
    }

    public void setPosition(Vec2 position) {
        x = position.getX();
        y = position.getY();
    }
}
