package tiny.lib.billing.v3;

/**
 * The app's billing keys: the Play licence public key (Base64 X.509) that purchase signatures are
 * checked with, and the salt of the stored purchase data.
 */
public interface IBillingConfiguration {
    String getPublicKey();

    byte[] getSalt();
}
