// Stand-in for the Adobe image editor's output size cap.
package com.adobe.creativesdk.aviary.internal.headless.utils;

public enum MegaPixels {
    Mp5(5);

    private final int megaPixels;

    MegaPixels(int megaPixels) {
        this.megaPixels = megaPixels;
    }

    public int getMegaPixels() {
        return megaPixels;
    }
}
