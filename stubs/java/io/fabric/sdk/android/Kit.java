// Stand-in for Fabric's io.fabric.sdk.android.Kit (a Fabric SDK component); Fabric is shut down and not served.
package io.fabric.sdk.android;

public abstract class Kit {
}
