// Stand-in for Firebase Remote Config's com.google.firebase.remoteconfig.FirebaseRemoteConfig (not on Maven
// Central). The app reads no value, so the defaults are not kept; there is no config server, so a fetch fails
// and nothing new is activated.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setDefaults(int resourceId) {
    }

    public Task<Void> fetch() {
        return Task.forException(new FirebaseRemoteConfigFetchException("no config server"));
    }

    public boolean activateFetched() {
        return false;
    }

    public static class FirebaseRemoteConfigFetchException extends Exception {
        public FirebaseRemoteConfigFetchException(String message) {
            super(message);
        }
    }
}
