/*
 * Resolves IAppPreferences from the captured scope through PreferencesTypeToken each time invoke
 * runs; the adapter factory wraps it in a Kotlin Lazy, so the scope is queried on the first read
 * only.
 */
package fennevio.apps.image.recovery.di;

import app.di.core.reflect.TypeReference;
import app.di.core.Scope;
import app.di.core.TypeToken;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PrefsLazyInitializer extends Lambda implements Function0
{
  final Scope scope;

  @Override
  public final Object invoke()
  {
    return this.scope.resolve(((TypeToken) (TypeReference) (new PreferencesTypeToken())).getType());
  }

  public PrefsLazyInitializer(Scope scope)
  {
    super(0);
    this.scope = scope;
  }
}
