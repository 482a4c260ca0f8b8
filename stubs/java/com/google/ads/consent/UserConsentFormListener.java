// Stand-in for the consent form listener the app's consent screen uses (the SDK's ConsentFormListener, with the
// loaded form passed to onConsentFormLoaded).
package com.google.ads.consent;

public abstract class UserConsentFormListener {
    public void onConsentFormLoaded(UserConsentForm form) {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String reason) {
    }
}
