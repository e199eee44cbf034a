// Stand-in for LiquidFun written for this project.
package com.google.fpl.liquidfun;

public class FixtureDef {
    Shape shape;

    public void setShape(Shape shape) {
        this.shape = shape;
    }
}
