package fennevio.apps.image.recovery.di;

import app.di.core.a_2;
import fennevio.apps.undelete.ui.base.StorageFragmentFactory;

/**
 * Typed StorageFragmentFactory; ImageFragmentFactory is registered under this token.
 */
public final class FragmentFactoryTypeToken extends a_2<StorageFragmentFactory>
{
  FragmentFactoryTypeToken()
  {
  }
}
