// Stand-in for the Google consent SDK's com.google.ads.consent.AdProvider (an ad technology provider shown on the form).
// The stand-in form is never shown, so nothing reads the provider back.
package com.google.ads.consent;

import java.net.URL;

public class AdProvider {
    public void setId(String id) {
    }

    public void setName(String name) {
    }

    public void setPrivacyPolicyUrl(URL privacyPolicyUrl) {
    }
}
