// Stand-in for the User Messaging Platform SDK, which is not served: no consent service is asked.
// Consent is NOT_REQUIRED unless a test sets it; after reset() the next update reports REQUIRED.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private int consentStatus = ConsentStatus.NOT_REQUIRED;
    private boolean cleared;
    private boolean formAvailable = true;
    private FormError updateError;
    FormError formLoadError;

    public int getConsentStatus() {
        return consentStatus;
    }

    public boolean isConsentFormAvailable() {
        return formAvailable;
    }

    public void reset() {
        consentStatus = ConsentStatus.UNKNOWN;
        cleared = true;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        if (updateError != null) {
            onFailure.onConsentInfoUpdateFailure(updateError);
            return;
        }
        if (cleared) {
            cleared = false;
            consentStatus = ConsentStatus.REQUIRED;
        }
        // Calls back before returning and ignores activity and params, unlike the SDK, which asks
        // its consent service and calls back later.
        onSuccess.onConsentInfoUpdateSuccess();
    }

    // For tests: the state a consent service would report.
    public void setConsentStatus(int consentStatus) {
        this.consentStatus = consentStatus;
    }

    public void setConsentFormAvailable(boolean formAvailable) {
        this.formAvailable = formAvailable;
    }

    public void setUpdateError(FormError updateError) {
        this.updateError = updateError;
    }

    public void setFormLoadError(FormError formLoadError) {
        this.formLoadError = formLoadError;
    }
}
