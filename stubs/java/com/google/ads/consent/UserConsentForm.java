// Stand-in for the consent form the app shows inside the EEA (the SDK's ConsentForm, a web page loaded from the
// consent server). The page can't be loaded here, so load() ends in onConsentFormError, posted to the main thread.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.List;

public class UserConsentForm {
    private final UserConsentFormListener listener;

    private UserConsentForm(Builder builder) {
        this.listener = builder.listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConsentFormError("consent form not available");
                }
            }
        });
    }

    public void show() {
    }

    public boolean isShowing() {
        return false;
    }

    public static class Builder {
        private UserConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {
        }

        public Builder withListener(UserConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public Builder withResetConsentText(String text) {
            return this;
        }

        public Builder withAdProviders(List<AdProvider> providers) {
            return this;
        }

        public UserConsentForm build() {
            return new UserConsentForm(this);
        }
    }
}
