// Stand-in for the Play Store's billing service (the host of in-app billing v3): billing is supported, nothing is
// ever purchased, and a buy request opens a buy page that never answers, so a purchase never completes. The tests
// and the start command (StartApp) bind it as the Play Store's service.
package com.android.vending.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class PlayStoreBillingStandIn extends IInAppBillingService.Stub {
    public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";
    private static final int RESULT_OK = 0;

    private final Context context;

    public PlayStoreBillingStandIn(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Makes store the service the billing client binds to. */
    public static void bind(Application app, PlayStoreBillingStandIn store) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(ACTION_BIND).setPackage(PACKAGE),
                new ComponentName(PACKAGE, "PlayStore"), store);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent buyPage = new Intent("com.android.vending.billing.PURCHASE").setPackage(PACKAGE).putExtra("sku", sku);
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buyPage, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }
}
