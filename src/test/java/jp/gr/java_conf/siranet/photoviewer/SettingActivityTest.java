/*
 * Robolectric tests of SettingActivity. Tapping acLayout runs the privacy options form, tapping
 * ppLayout starts WebViewActivity with the privacy policy URL and a banner, and adLayout measures
 * as the whole screen.
 */
package jp.gr.java_conf.siranet.photoviewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import screen.ScreenInfo;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Test
    public void adChoicesShowsThePrivacyOptionsForm() {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ConsentInformation consent = UserMessagingPlatform.getConsentInformation(a);
        // Starting from UNKNOWN makes the change to OBTAINED show that the form ran.
        consent.setConsentStatus(ConsentInformation.ConsentStatus.UNKNOWN);
        a.findViewById(R.id.acLayout).performClick();
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, consent.getConsentStatus());
    }

    @Test
    public void privacyPolicyOpensTheWebView() {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        a.findViewById(R.id.ppLayout).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        // WebViewActivity is built from the intent that SettingActivity started.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView view = web.findViewById(R.id.myWebView);
        assertEquals(a.getString(R.string.label_privacy_policy_url), shadowOf(view).getLastLoadedUrl());
        AdView banner = (AdView) web.<ViewGroup>findViewById(R.id.adLayout).getChildAt(0);
        assertEquals(a.getString(R.string.default_ad_unit_id), banner.getAdUnitId());
    }

    @Test
    public void adLayoutTakesTheWholeScreenSize() {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Idling runs pending layout passes so the measured sizes are set.
        shadowOf(Looper.getMainLooper()).idle();
        ScreenInfo screen = AppUtils.getScreenInfo(a);
        ViewGroup adLayout = a.findViewById(R.id.adLayout);
        // The expected size goes dp back to px and truncates, so 392 dp at density 2.75 gives 1078
        // px, not the 1080 px the screen reported.
        assertEquals((int) AppUtils.dpToPx(screen.getWidthDp(), a), adLayout.getMeasuredWidth());
        assertEquals((int) AppUtils.dpToPx(screen.getHeightDp(), a), adLayout.getMeasuredHeight());
    }
}
