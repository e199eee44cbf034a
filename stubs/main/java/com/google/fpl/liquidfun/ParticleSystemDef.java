// Stand-in for LiquidFun written for this project; the strengths are stored but not simulated.
package com.google.fpl.liquidfun;

public class ParticleSystemDef {
    float viscousStrength;
    float repulsiveStrength = 1;

    public void setViscousStrength(float strength) {
        viscousStrength = strength;
    }

    public void setRepulsiveStrength(float strength) {
        repulsiveStrength = strength;
    }
}
