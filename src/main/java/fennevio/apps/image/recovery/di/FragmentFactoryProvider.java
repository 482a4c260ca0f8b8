/*
 * Shared no-argument function that builds a new ImageFragmentFactory on each invoke; the module
 * registers INSTANCE under FragmentFactoryTypeToken as a singleton binding.
 */
package fennevio.apps.image.recovery.di;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class FragmentFactoryProvider extends Lambda implements Function0
{
  public static final FragmentFactoryProvider INSTANCE;

  public final ImageFragmentFactory create()
  {
    return new ImageFragmentFactory();
  }

  @Override
  public Object invoke()
  {
    return this.create();
  }

  FragmentFactoryProvider()
  {
    super(0);
  }

  static
  {
    FragmentFactoryProvider instance = new FragmentFactoryProvider();
    INSTANCE = instance;
  }
}
