// Stand-in for LiquidFun written for this project:
// a body that keeps copies of its fixtures' shapes.
package com.google.fpl.liquidfun;

import java.util.ArrayList;
import java.util.List;

public class Body {
    final BodyType type;
    final float x;
    final float y;
    final List<Shape> shapes = new ArrayList<>();

    Body(BodyDef def) {
        type = def.type;
        x = def.x;
        y = def.y;
    }

    public void createFixture(FixtureDef def) {
        shapes.add(def.shape.copy());
    }

    public void createFixture(Shape shape, float density) {
        shapes.add(shape.copy());
    }
}
