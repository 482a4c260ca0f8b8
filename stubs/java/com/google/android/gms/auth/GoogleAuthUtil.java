// Stand-in for Play services auth's com.google.android.gms.auth.GoogleAuthUtil (not served; the Google
// account token service is not rebuilt): any chosen account gets a plain token, none is an error.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null || accountName.isEmpty())
            throw new GoogleAuthException("BadUsername");
        return "stand-in-token";
    }

    public static void invalidateToken(Context context, String token) {
    }
}
