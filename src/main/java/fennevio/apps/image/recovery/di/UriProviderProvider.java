/*
 * Shared no-argument function that returns a new FileObjectUriResolver on each invoke; the module
 * registers INSTANCE under UriProviderTypeToken as the UriResolver binding.
 */
package fennevio.apps.image.recovery.di;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class UriProviderProvider extends Lambda implements Function0
{
  public static final UriProviderProvider INSTANCE;

  public final FileObjectUriResolver create()
  {
    return new FileObjectUriResolver();
  }

  @Override
  public Object invoke()
  {
    return this.create();
  }

  UriProviderProvider()
  {
    super(0);
  }

  static
  {
    UriProviderProvider instance = new UriProviderProvider();
    INSTANCE = instance;
  }
}
