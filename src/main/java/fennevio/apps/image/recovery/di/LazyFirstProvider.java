/*
 * Resolves IAppPreferences from the captured scope through SettingsTypeToken each time invoke
 * runs; the module wraps it in a Kotlin Lazy, so the lookup happens on first use and the result is
 * then cached.
 */
package fennevio.apps.image.recovery.di;

import app.di.core.reflect.TypeReference;
import app.di.core.Scope;
import app.di.core.TypeToken;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class LazyFirstProvider extends Lambda implements Function0
{
  final Scope scope;

  @Override
  public final Object invoke()
  {
    return this.scope.resolve(((TypeToken) (TypeReference) (new SettingsTypeToken())).getType());
  }

  public LazyFirstProvider(Scope scope)
  {
    super(0);
    this.scope = scope;
  }
}
