// Stand-in for the Google consent SDK's com.google.ads.consent.AdProvider (an ad technology provider shown on the form).
package com.google.ads.consent;

import java.net.URL;

public class AdProvider {
    private String id;
    private String name;
    private URL privacyPolicyUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public URL getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public void setPrivacyPolicyUrl(URL privacyPolicyUrl) {
        this.privacyPolicyUrl = privacyPolicyUrl;
    }
}
