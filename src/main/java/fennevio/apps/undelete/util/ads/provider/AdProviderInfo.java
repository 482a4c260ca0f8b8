/*
 * Immutable description of an ad provider: its id, display name, privacy policy URL and whether it
 * is listed for consent. Equality and hashing cover all four fields. The six-argument constructor
 * adds a defaults mask that can force showInConsent to true.
 */
package fennevio.apps.undelete.util.ads.provider;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.net.URL;

public final class AdProviderInfo {
    private final String providerId;
    private final String displayName;
    private final URL privacyPolicyUrl;
    private final boolean showInConsent;

    public final String getProviderId() {
        return this.providerId;
    }

    public final String getDisplayName() {
        return this.displayName;
    }

    public final URL getPrivacyPolicyUrl() {
        return this.privacyPolicyUrl;
    }

    /**
     * Rejects a null id, name or URL, so the null branches in hashCode are never taken for
     * instances built here.
     */
    public AdProviderInfo(String id, String name, URL privacyPolicyUrl, boolean showInConsent) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(privacyPolicyUrl, "privacyPolicyUrl");
        this.providerId = id;
        this.displayName = name;
        this.privacyPolicyUrl = privacyPolicyUrl;
        this.showInConsent = showInConsent;
    }

    // Bit 8 of the mask selects the default value (true) for showInConsent.
    public AdProviderInfo(String id, String name, URL privacyPolicyUrl, boolean showInConsent, int defaultsMask, DefaultConstructorMarker marker) {
        // Example: AdMobProvider2 passes false with mask 8; 8 & 8 is 8, non-zero, so showInConsent
        // becomes true. With mask 0 the passed value is kept, and the marker is not read.
        this(id, name, privacyPolicyUrl, (defaultsMask & 8) != 0 ? true : showInConsent);
    }

    @Override
    public String toString() {
        return "AdsProviderInfo(id=" + this.providerId + ", name=" + this.displayName + ", privacyPolicyUrl=" + this.privacyPolicyUrl + ", showInConsent=" + this.showInConsent + ")";
    }

    @Override
    public int hashCode() {
        // Folds the fields as ((id * 31 + name) * 31 + url) * 31 + flag, where the flag adds 1 for
        // true and 0 for false.
        String idValue = this.providerId;
        int result = (idValue != null ? idValue.hashCode() : 0) * 31;
        String nameValue = this.displayName;
        int combined = (result + (nameValue != null ? nameValue.hashCode() : 0)) * 31;
        URL urlValue = this.privacyPolicyUrl;
        combined = (combined + (urlValue != null ? urlValue.hashCode() : 0)) * 31;
        int consentValue = this.showInConsent ? 1 : 0;
        return combined + (consentValue != 0 ? 1 : consentValue);
    }

    @Override
    public boolean equals(Object other) {
        // The same object returns true at once; otherwise the other must be an AdProviderInfo with
        // equal id, name, URL and flag.
        if (this != other) {
            if (other instanceof AdProviderInfo) {
                AdProviderInfo info = (AdProviderInfo)other;
                if (Intrinsics.areEqual((Object) this.providerId, (Object) info.providerId) && Intrinsics.areEqual((Object) this.displayName, (Object) info.displayName) && Intrinsics.areEqual(this.privacyPolicyUrl, info.privacyPolicyUrl) && this.showInConsent == info.showInConsent) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
