// Stand-in for the User Messaging Platform SDK, which is not served: showing the form records
// consent as obtained, then reports the form dismissed.
package com.google.android.ump;

import android.app.Activity;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private final ConsentInformation info;

    ConsentForm(ConsentInformation info) {
        this.info = info;
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        // No form is shown and OBTAINED is set at once, unlike the SDK.
        info.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
        listener.onConsentFormDismissed(null);
    }
}
