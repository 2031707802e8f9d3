/*
 * Robolectric tests of how MainActivity's start reacts to the consent state, judged by whether a
 * banner lands in adLayout. Each test sets a status or an injected error on the application's
 * ConsentInformation, builds the activity, and then checks the banner and the resulting status.
 * The last test also stores a TCF string in the default preferences to check when an earlier
 * consent is reset.
 */
package jp.gr.java_conf.siranet.photoviewer;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentInformation.ConsentStatus;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.iabtcf.encoder.TCStringEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.Instant;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ConsentInformation consent = UserMessagingPlatform.getConsentInformation(app);

    private boolean startsAds() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Exactly one child counts as ads started, which is the single AdView that setupToolbar
        // adds.
        return a.<ViewGroup>findViewById(R.id.adLayout).getChildCount() == 1;
    }

    @Test
    public void statusesThatStartAdsAtOnce() {
        // Each status is set in turn on the same consent object, and each must start ads.
        for (int status : new int[]{ConsentStatus.NOT_REQUIRED, ConsentStatus.UNKNOWN, ConsentStatus.OBTAINED}) {
            consent.setConsentStatus(status);
            assertTrue(startsAds());
        }
    }

    @Test
    public void requiredShowsTheFormThenStartsAds() {
        consent.setConsentStatus(ConsentStatus.REQUIRED);
        assertTrue(startsAds());
        // Completing the form moves the status to OBTAINED.
        assertEquals(ConsentStatus.OBTAINED, consent.getConsentStatus());
    }

    @Test
    public void formThatFailsOrIsMissingStillStartsAds() {
        consent.setConsentStatus(ConsentStatus.REQUIRED);
        // First the form fails to load, then no form is available at all. Ads start both times and
        // the status stays REQUIRED.
        consent.setFormLoadError(new FormError("no form"));
        assertTrue(startsAds());
        consent.setConsentFormAvailable(false);
        assertTrue(startsAds());
        assertEquals(ConsentStatus.REQUIRED, consent.getConsentStatus());
    }

    @Test
    public void updateFailureStartsNoAds() {
        consent.setUpdateError(new FormError("offline"));
        // A failed consent update leaves adLayout empty.
        assertFalse(startsAds());
    }

    /** Stores a TC string and starts with consent OBTAINED; a reset shows as REQUIRED, as the form cannot load. */
    private boolean resets(Duration age, int... purposes) {
        // created is set age before now and lastUpdated is now, so only the creation age varies
        // between calls.
        TCStringEncoder.Builder tc = TCStringEncoder.newBuilder().version(2)
                .created(Instant.now().minus(age)).lastUpdated(Instant.now()).consentLanguage("EN");
        for (int purpose : purposes) {
            tc.addPurposesConsent(purpose);
        }
        // The string goes into the package's default preferences file under IABTCF_TCString, and
        // commit writes it before the activity starts.
        app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putString("IABTCF_TCString", tc.encode()).commit();
        consent.setConsentStatus(ConsentStatus.OBTAINED);
        // The form cannot load, so a reset stays REQUIRED instead of moving on to OBTAINED.
        consent.setFormLoadError(new FormError("no form"));
        startsAds();
        return consent.getConsentStatus() == ConsentStatus.REQUIRED;
    }

    @Test
    public void oldConsentLackingAPurposeIsReset() {
        // A two-day-old string with purposes 1, 2, 7 and 9 is reset, adding 10 keeps it, and an
        // hour-old one is kept while no remote cap is stored.
        assertTrue(resets(Duration.ofDays(2), 1, 2, 7, 9));
        assertFalse(resets(Duration.ofDays(2), 1, 2, 7, 9, 10));
        assertFalse(resets(Duration.ofHours(1), 1, 2, 7, 9));
        // cap comes from the remote config: 5 minutes makes the hour-old string old enough
        app.getSharedPreferences("RemoteConfig", Context.MODE_PRIVATE).edit().putString("json", "{\"cap\":5}").commit();
        assertTrue(resets(Duration.ofHours(1), 1, 2, 7, 9));
    }
}
