/*
 * Type token for BaseFileObjectLoader, the key for the only registration the module makes through
 * registerFactory.
 */
package fennevio.apps.image.recovery.di;

import app.di.core.reflect.TypeReference;
import fennevio.apps.undelete.ui.items.BaseFileObjectLoader;

public final class BaseFileObjectLoaderTypeToken extends TypeReference<BaseFileObjectLoader>
{
  BaseFileObjectLoaderTypeToken()
  {
  }
}
