/*
 * Type token for FileListAdapterFactory, the key under which the module registers its adapter
 * factory.
 */
package fennevio.apps.image.recovery.di;

import app.di.core.reflect.TypeReference;
import fennevio.apps.undelete.ui.base.FileListAdapterFactory;

public final class AdapterFactoryTypeToken extends TypeReference<FileListAdapterFactory>
{
  AdapterFactoryTypeToken()
  {
  }
}
