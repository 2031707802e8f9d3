// Stand-in for the Google Mobile Ads SDK, which is not served: a banner size in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The given width, at the plain banner height of 50 dp.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The Context is ignored here, while the SDK works the height out from the device, so its
        // height can differ from 50.
        return new AdSize(width, 50);
    }

    public int getWidth() {
        return width;
    }

    public int getWidthInPixels(Context context) {
        return Math.round(width * context.getResources().getDisplayMetrics().density);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
