package fennevio.apps.image.recovery.di;

import app.di.core.a_2;
import app.di.core.f_2;
import app.di.core.h;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Meant for a Kotlin lazy, which runs invoke at most once and caches the result from the captured
 * scope.
 */
public final class PrefsLazyInitializer extends Lambda implements Function0
{
  final f_2 scope;

  @Override
  public final Object invoke()
  {
    return this.scope.a(((h) (a_2) (new PreferencesTypeToken())).a());
  }

  public PrefsLazyInitializer(f_2 scope)
  {
    super(0);
    this.scope = scope;
  }
}
