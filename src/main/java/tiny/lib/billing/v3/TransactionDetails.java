/*
 * Turns a signed purchase JSON string into four public fields. Only productId is required: a
 * missing productId makes the constructor throw JSONException.
 */
package tiny.lib.billing.v3;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * One verified purchase, read from the purchase data the billing service signed.
 */
public class TransactionDetails {
    public final String productId;
    public final String orderId;
    public final String purchaseToken;
    public final Date purchaseTime;

    TransactionDetails(String purchaseData) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        this.productId = json.getString("productId");
        // optString and optLong don't throw on an absent key, so a record without an order id,
        // token or time still parses.
        this.orderId = json.optString("orderId");
        this.purchaseToken = json.optString("purchaseToken");
        // An absent purchaseTime reads as 0 ms, which makes this Date the epoch.
        this.purchaseTime = new Date(json.optLong("purchaseTime"));
    }

    @Override
    public String toString() {
        // The purchase token is left out of the text form.
        return "TransactionDetails{productId=" + productId + ", orderId=" + orderId + ", purchaseTime=" + purchaseTime + "}";
    }
}
