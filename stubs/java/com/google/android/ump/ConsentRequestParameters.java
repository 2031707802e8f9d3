// Stand-in for the User Messaging Platform SDK, which is not served: the stand-in asks no consent
// service, so the parameters change nothing.
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
