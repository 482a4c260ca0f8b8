/*
 * Type token for UriResolver, the key for the module's content URI resolver registration.
 */
package fennevio.apps.image.recovery.di;

import app.di.core.reflect.TypeReference;
import fennevio.apps.undelete.provider.UriResolver;

public final class UriProviderTypeToken extends TypeReference<UriResolver>
{
  UriProviderTypeToken()
  {
  }
}
