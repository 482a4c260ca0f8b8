/*
 * Type token for StorageFragmentFactory, the key the module binds to ImageFragmentFactory.
 */
package fennevio.apps.image.recovery.di;

import app.di.core.reflect.TypeReference;
import fennevio.apps.undelete.ui.base.StorageFragmentFactory;

public final class FragmentFactoryTypeToken extends TypeReference<StorageFragmentFactory>
{
  FragmentFactoryTypeToken()
  {
  }
}
