// Stand-in for LiquidFun written for this project.
// A lifetime of 0 or less means the particle never expires.
package com.google.fpl.liquidfun;

public class ParticleDef {
    int flags;
    float x;
    float y;
    float vx;
    float vy;
    float lifetime;
    ParticleGroup group;

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setVelocity(Vec2 velocity) {
        vx = velocity.getX();
        vy = velocity.getY();
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setLifetime(float lifetime) {
        this.lifetime = lifetime;
    }

    public void setGroup(ParticleGroup group) {
        this.group = group;
    }
}
