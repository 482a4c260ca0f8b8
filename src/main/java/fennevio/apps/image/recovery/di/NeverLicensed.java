/*
 * Shared no-argument function whose create always returns false; DisabledAdsConfigProvider passes
 * INSTANCE as its configuration's check argument.
 */
package fennevio.apps.image.recovery.di;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NeverLicensed extends Lambda implements Function0
{
  public static final NeverLicensed INSTANCE;

  @Override
  public Object invoke()
  {
    return this.create();
  }

  NeverLicensed()
  {
    super(0);
  }

  public final boolean create()
  {
    return false;
  }

  static
  {
    NeverLicensed instance = new NeverLicensed();
    INSTANCE = instance;
  }
}
