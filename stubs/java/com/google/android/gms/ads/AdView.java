// Stand-in for the Google Mobile Ads SDK, which is not served: no ad is fetched; a grey box with
// the ad unit id shows where the banner goes, at its AdSize.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(0xFF9E9E9E);
        setTextColor(0xFF000000);
        setGravity(Gravity.CENTER);
        setTextSize(10);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        // No request is sent here, unlike the SDK, which loads an ad over the network.
        setText("Ad " + adUnitId);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(adSize.getWidthInPixels(getContext()), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(adSize.getHeightInPixels(getContext()), MeasureSpec.EXACTLY));
    }
}
