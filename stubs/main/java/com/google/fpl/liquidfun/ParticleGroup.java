// Stand-in for LiquidFun written for this project.
package com.google.fpl.liquidfun;

public class ParticleGroup {
    private final int bufferIndex;

    ParticleGroup(int bufferIndex) {
        this.bufferIndex = bufferIndex;
    }

    /** The particle count when the group was created. */
    public int getBufferIndex() {
        return bufferIndex;
    }
}
