package fennevio.apps.image.recovery.di;

import app.di.core.a_2;
import fennevio.apps.undelete.ui.base.FileListAdapterFactory;

/**
 * Typed FileListAdapterFactory; package-private constructor keeps instances inside this package.
 */
public final class AdapterFactoryTypeToken extends a_2<FileListAdapterFactory>
{
  AdapterFactoryTypeToken()
  {
  }
}
