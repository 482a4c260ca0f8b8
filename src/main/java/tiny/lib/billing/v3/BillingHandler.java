/*
 * Base adapter for the billing callbacks. It holds the activity only weakly and hands it out as
 * the buy-page base activity, while every other callback stays empty, so subclasses override only
 * what they need.
 */
package tiny.lib.billing.v3;

import android.app.Activity;

import java.lang.ref.WeakReference;

abstract public class BillingHandler implements BillingProcessor.IBillingHandler {
    private WeakReference<Activity> mActivity;

    public BillingHandler(Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
    }

    @Override
    public Activity getBuyPageBaseActivity() {
        // Returns null once the activity has been garbage collected.
        return mActivity.get();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onBillingInitialized(boolean inApp, boolean subscriptions) {

    }
}
