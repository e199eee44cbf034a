// Stand-in for LiquidFun written for this project.
package com.google.fpl.liquidfun;

public enum BodyType {
    staticBody, kinematicBody, dynamicBody
}
