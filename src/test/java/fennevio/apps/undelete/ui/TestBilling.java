/*
 * Edits, by reflection, the private map of owned items held by the BillingProcessor singleton.
 * setPaid puts in an entry for the app's full-version product, built through the private String
 * constructor of TransactionDetails from JSON carrying only its productId. ownedItems returns that
 * same map, so tests can clear it after use.
 */
package fennevio.apps.undelete.ui;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

import fennevio.apps.image.recovery.R;
import tiny.lib.billing.v3.BillingProcessor;
import tiny.lib.billing.v3.TransactionDetails;

/** Test-only: the billing stand-in's answer replaced by an owned full version, and cleared again. */
final class TestBilling {
    private TestBilling() {
    }

    static void setPaid() throws Exception {
        Constructor<TransactionDetails> details = TransactionDetails.class.getDeclaredConstructor(String.class);
        details.setAccessible(true);
        String item = RuntimeEnvironment.getApplication().getString(R.string.managedItemFull);
        ownedItems().put(item, details.newInstance("{\"productId\":\"" + item + "\"}"));
    }

    @SuppressWarnings("unchecked")
    static Map<String, TransactionDetails> ownedItems() throws Exception {
        Field owned = BillingProcessor.class.getDeclaredField("owned");
        owned.setAccessible(true);
        // Returns the live map, so a clear on it undoes setPaid.
        return (Map<String, TransactionDetails>) owned.get(BillingProcessor.get());
    }
}
