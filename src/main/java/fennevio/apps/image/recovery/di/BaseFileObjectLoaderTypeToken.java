package fennevio.apps.image.recovery.di;

import app.di.core.a_2;
import fennevio.apps.undelete.ui.items.BaseFileObjectLoader;

/**
 * Typed BaseFileObjectLoader; package-private constructor keeps instances in this package.
 */
public final class BaseFileObjectLoaderTypeToken extends a_2<BaseFileObjectLoader>
{
  BaseFileObjectLoaderTypeToken()
  {
  }
}
