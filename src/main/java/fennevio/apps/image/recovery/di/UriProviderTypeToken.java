package fennevio.apps.image.recovery.di;

import app.di.core.a_2;
import fennevio.apps.undelete.provider.UriResolver;

/**
 * Typed UriResolver; FileObjectUriResolver is registered under this token in the module.
 */
public final class UriProviderTypeToken extends a_2<UriResolver>
{
  UriProviderTypeToken()
  {
  }
}
