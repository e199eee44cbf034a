// Stand-in for LiquidFun written for this project;
// the values are stored, a group gets no particles of its own.
package com.google.fpl.liquidfun;

public class ParticleGroupDef {
    long flags;
    long groupFlags;
    Vec2 linearVelocity = new Vec2(0, 0);

    public void setFlags(long flags) {
        this.flags = flags;
    }

    public void setGroupFlags(long groupFlags) {
        this.groupFlags = groupFlags;
    }

    public void setLinearVelocity(Vec2 velocity) {
        linearVelocity = velocity;
    }
}
