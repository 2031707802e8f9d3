// Stand-in for the User Messaging Platform SDK, which is not served: one ConsentInformation per
// application, and forms that ConsentForm stands in for.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    private static Context owner;
    private static ConsentInformation info;

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (info == null || owner != context.getApplicationContext()) {
            owner = context.getApplicationContext();
            info = new ConsentInformation();
        }
        return info;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
            OnConsentFormLoadFailureListener onFailure) {
        ConsentInformation consent = getConsentInformation(context);
        if (consent.formLoadError != null) {
            onFailure.onConsentFormLoadFailure(consent.formLoadError);
        } else {
            // Calls back at once, unlike the SDK, which loads the form first.
            onSuccess.onConsentFormLoadSuccess(new ConsentForm(consent));
        }
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        // Nothing is shown, and consent is set to OBTAINED at once, whatever it was.
        new ConsentForm(getConsentInformation(activity)).show(activity, listener);
    }
}
