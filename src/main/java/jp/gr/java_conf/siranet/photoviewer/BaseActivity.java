/*
 * Gives each subclass the shared settings object, a way to fill its ad area with an anchored
 * adaptive banner, and a way to open the consent privacy options form. setupToolbar looks up
 * adLayout in the activity's content, so the layout must already be set. The banner's width is the
 * ScreenInfo width in dp, so it spans the screen in the current orientation.
 */
package jp.gr.java_conf.siranet.photoviewer;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import consent.ConsentHelper;
import screen.ScreenInfo;

/**
 * Superclass of the three activities: the shared settings, the banner in the ad area and the
 * consent privacy options.
 */
public class BaseActivity extends AppCompatActivity {
    // One object for the whole app, so a change made in SettingActivity reaches the PhotoView.
    protected final ConsentHelper settings = ConsentHelper.getInstance();

    /**
     * Puts a banner for adUnitId into the activity's ad area, as wide as the ScreenInfo.
     */
    public void setupToolbar(Activity activity, String adUnitId, ScreenInfo screenInfo) {
        // Null when the layout has no adLayout, and addView below then throws.
        ViewGroup adLayout = activity.findViewById(R.id.adLayout);
        AdView adView = new AdView(activity);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, screenInfo.getWidthDp()));
        adLayout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void openConsentSettings() {
        UserMessagingPlatform.showPrivacyOptionsForm(this, new ConsentForm.OnConsentFormDismissedListener() {
            @Override
            public void onConsentFormDismissed(FormError formError) {
                // A form error is only logged, and any other dismissal needs no action here.
                if (formError != null) {
                    DebugLog.d("check1", "showPrivacyOptionsForm " + formError.getMessage());
                }
            }
        });
    }
}
