// Stand-in for the Pangle SDK, written for this project: no ad service, no fill unless a test calls PAGSdk.setTestFill(true).
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    private AdSlot() {
    }

    public static class Builder {
        public Builder setCodeId(String codeId) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot();
        }
    }
}
