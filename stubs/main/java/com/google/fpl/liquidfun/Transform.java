// Stand-in for LiquidFun written for this project: a translation plus rotation.
package com.google.fpl.liquidfun;

public class Transform {
    float x;
    float y;
    float angle;

    public void setIdentity() {
        x = 0;
        y = 0;
        angle = 0;
    }
}
