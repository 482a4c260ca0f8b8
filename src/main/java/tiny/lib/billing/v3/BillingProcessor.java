/*
 * A single process-wide instance, made by get(), binds the billing service from its constructor.
 * The connection callback stores the service, clears checked and runs checkBillingSupported, which
 * fills owned through loadOwnedPurchases and then notifies observers. purchase and isPurchased
 * read the same volatile service and the owned map. Observers have to be registered before a
 * connection's first check, because that check runs only once and later calls return without
 * notifying anyone.
 */
package tiny.lib.billing.v3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import tiny.lib.log.Log2;
import tiny.lib.misc.ExFactory;

/**
 * Play in-app billing v3 client, one per process. It binds the Play Store's billing service, keeps the
 * owned items whose signature checks out with the app's public key, and starts the buy page. Every
 * outcome is told to the registered observers.
 */
public class BillingProcessor {
    private static final String TAG = "Billing";
    private static final int API_VERSION = 3;
    private static final String TYPE_INAPP = "inapp";
    private static final String TYPE_SUBS = "subs";
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String VENDING_PACKAGE = "com.android.vending";

    /**
     * Codes 0, 3 and 7 are compared with service responses; 101, 103 and 110 are raised only here;
     * both kinds reach onBillingError.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_ERROR_FAILED_TO_INITIALIZE_PURCHASE = 101;
    public static final int BILLING_ERROR_LOST_CONTEXT = 103;
    public static final int BILLING_ERROR_OTHER_ERROR = 110;
    /**
     * The request code passed to startIntentSenderForResult, so the buying activity's result
     * callback can recognize the purchase flow.
     */
    public static final int PURCHASE_FLOW_REQUEST_CODE = 32459;

    public interface IBillingHandler {
        /** The activity the buy page starts from; null when the handler has none. */
        Activity getBuyPageBaseActivity();

        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized(boolean inApp, boolean subscriptions);
    }

    private static BillingProcessor instance;

    /**
     * Created lazily under the class lock; the first call also starts binding the service.
     */
    public static synchronized BillingProcessor get() {
        if (instance == null) {
            instance = new BillingProcessor(ExFactory.getContext());
        }
        return instance;
    }

    private final Context context;
    /**
     * Copy-on-write lets the notify loops iterate while handlers register or unregister without
     * ConcurrentModificationException.
     */
    private final List<IBillingHandler> observers = new CopyOnWriteArrayList<IBillingHandler>();
    /**
     * Keyed by product id, so a later purchase entry with the same id replaces an earlier one.
     */
    private final Map<String, TransactionDetails> owned = new ConcurrentHashMap<String, TransactionDetails>();
    private volatile IInAppBillingService service;
    private volatile boolean bound;
    /**
     * Limits checkBillingSupported to one run per connection; onServiceConnected clears it.
     */
    private volatile boolean checked;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IInAppBillingService.Stub.asInterface(binder);
            checked = false;
            checkBillingSupported();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            // Clearing bound lets the next bind() call try to bind again.
            bound = false;
        }
    };

    private BillingProcessor(Context context) {
        // The application context keeps the long-lived singleton from holding on to an activity.
        this.context = context.getApplicationContext();
        bind();
    }

    private void bind() {
        if (bound) {
            return;
        }
        try {
            // setPackage sends the intent only to the Play Store package; bound stores
            // bindService's answer, so a false answer lets a later call retry.
            bound = context.bindService(new Intent(BIND_ACTION).setPackage(VENDING_PACKAGE), connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log2.error(TAG, "bind()", e);
        }
    }

    public void registerObserver(IBillingHandler handler) {
        if (handler != null && !observers.contains(handler)) {
            observers.add(handler);
        }
    }

    public void unregisterObserver(IBillingHandler handler) {
        if (handler != null) {
            observers.remove(handler);
        }
    }

    /**
     * Once per connection: asks the service which billing types it supports, loads the owned items
     * and tells the observers. Without a service it (re)binds and answers later.
     */
    public void checkBillingSupported() {
        IInAppBillingService billing = service;
        // Without a service it only binds and returns; the real check runs from onServiceConnected
        // once the service connects.
        if (billing == null) {
            bind();
            return;
        }
        if (checked) {
            return;
        }
        // Set before the service calls, so if they throw, the check is not retried until the next
        // connection.
        checked = true;
        boolean inApp = false;
        boolean subs = false;
        try {
            String pkg = context.getPackageName();
            inApp = billing.isBillingSupported(API_VERSION, pkg, TYPE_INAPP) == BILLING_RESPONSE_RESULT_OK;
            subs = billing.isBillingSupported(API_VERSION, pkg, TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
            // Owned items are loaded only when in-app billing is supported; otherwise the map
            // stays as it was.
            if (inApp) {
                loadOwnedPurchases(billing);
            }
        } catch (Exception e) {
            Log2.error(TAG, "checkBillingSupported()", e);
            notifyError(BILLING_ERROR_OTHER_ERROR, e);
            // Returning here means observers get the error but neither onBillingInitialized nor
            // onPurchaseHistoryRestored.
            return;
        }
        // Every observer gets onBillingInitialized first, and then a second pass delivers
        // onPurchaseHistoryRestored.
        for (IBillingHandler h : observers) {
            h.onBillingInitialized(inApp, subs);
        }
        for (IBillingHandler h : observers) {
            h.onPurchaseHistoryRestored();
        }
    }

    /**
     * True only for an item the service reported as owned with a valid signature.
     */
    public boolean isPurchased(String productId) {
        // This reads only the map, so it answers false until the owned items have been loaded.
        return productId != null && owned.containsKey(productId);
    }

    /**
     * Opens the Play buy page for the item from an observer's activity. The result comes back to
     * that activity; errors go to the observers.
     */
    public void purchase(String productId) {
        IInAppBillingService billing = service;
        // The call is not queued: observers get code 3 and the caller must try again after the
        // service connects.
        if (billing == null) {
            bind();
            notifyError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
            return;
        }
        Activity activity = null;
        // The first observer in registration order that returns a non-null activity is the one
        // used.
        for (IBillingHandler h : observers) {
            activity = h.getBuyPageBaseActivity();
            if (activity != null) {
                break;
            }
        }
        if (activity == null) {
            notifyError(BILLING_ERROR_LOST_CONTEXT, null);
            return;
        }
        try {
            Bundle bundle = billing.getBuyIntent(API_VERSION, context.getPackageName(), productId, TYPE_INAPP, null);
            int response = bundle.getInt("RESPONSE_CODE");
            // For an item already owned, purchases are reloaded; if the item then verifies it is
            // reported as bought, otherwise code 101 is sent.
            if (response == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                loadOwnedPurchases(billing);
                TransactionDetails details = owned.get(productId);
                if (details != null) {
                    for (IBillingHandler h : observers) {
                        h.onProductPurchased(productId, details);
                    }
                    return;
                }
                notifyError(BILLING_ERROR_FAILED_TO_INITIALIZE_PURCHASE, null);
            } else if (response != BILLING_RESPONSE_RESULT_OK) {
                // Any other non-OK service response is passed to observers unchanged.
                notifyError(response, null);
            } else {
                PendingIntent buyIntent = bundle.getParcelable("BUY_INTENT");
                activity.startIntentSenderForResult(buyIntent.getIntentSender(), PURCHASE_FLOW_REQUEST_CODE, new Intent(), 0, 0, 0);
            }
        } catch (Exception e) {
            Log2.error(TAG, "purchase()", e);
            notifyError(BILLING_ERROR_OTHER_ERROR, e);
        }
    }

    private void notifyError(int code, Throwable error) {
        for (IBillingHandler h : observers) {
            h.onBillingError(code, error);
        }
    }

    /**
     * Exceptions are passed up to the callers' catch blocks, which send code 110.
     */
    private void loadOwnedPurchases(IInAppBillingService billing) throws Exception {
        Bundle bundle = billing.getPurchases(API_VERSION, context.getPackageName(), TYPE_INAPP, null);
        // A non-OK answer returns before clear(), so the owned items from the last load stay.
        if (bundle.getInt("RESPONSE_CODE") != BILLING_RESPONSE_RESULT_OK) {
            return;
        }
        ArrayList<String> data = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        // Cleared before the null check, so a missing list leaves no owned items.
        owned.clear();
        if (data == null || signatures == null) {
            return;
        }
        String publicKey = ExFactory.get(IBillingConfiguration.class).getPublicKey();
        // Data and signatures are paired by index; entries past the shorter list are skipped, e.g.
        // with three data and two signatures only two are checked.
        for (int i = 0; i < data.size() && i < signatures.size(); i++) {
            String purchaseData = data.get(i);
            if (!verify(publicKey, purchaseData, signatures.get(i))) {
                Log2.warn(TAG, "Purchase signature does not verify, ignored");
                continue;
            }
            // Stored under the product id that TransactionDetails reads from the purchase data.
            TransactionDetails details = new TransactionDetails(purchaseData);
            owned.put(details.productId, details);
        }
    }

    /**
     * SHA1withRSA over the purchase data with the app's public key; any failure means not verified.
     */
    private static boolean verify(String base64PublicKey, String signedData, String signature) {
        try {
            // The base64 key is decoded as an X.509 encoded public key.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The data's UTF-8 bytes are verified against the decoded base64 signature.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // A key that fails to decode also lands here, so then every purchase counts as
            // unverified.
            return false;
        }
    }
}
