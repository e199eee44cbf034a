// Stand-in for LiquidFun written for this project: base of the shapes.
package com.google.fpl.liquidfun;

public abstract class Shape {
    /** A copy of the current values, kept by fixtures. */
    abstract Shape copy();

    /** Whether the point, in the shape's own coordinates, lies inside it. */
    abstract boolean contains(float x, float y);

    /** Nothing to free in Java. */
    public void delete() {
    }
}
