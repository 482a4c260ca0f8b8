// Stand-in for the Google consent SDK's com.google.ads.consent.ConsentStatus (consent-library is not on Maven Central).
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
