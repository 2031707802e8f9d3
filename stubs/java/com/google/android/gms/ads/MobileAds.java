// Stand-in for the Google Mobile Ads SDK, which is not served: no ad service is asked.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /**
     * Reports initialisation as complete on the main thread, after the caller has returned.
     */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The status is empty, unlike the SDK's, which lists each adapter's state.
                listener.onInitializationComplete(new InitializationStatus() {
                });
            }
        });
    }
}
