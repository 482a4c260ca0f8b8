package fennevio.apps.image.recovery.di;

import app.di.core.a_2;
import app.di.core.f_2;
import app.di.core.h;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Meant for a Kotlin lazy, so the scope is queried at most once, on first getValue.
 */
public final class LazyFirstProvider extends Lambda implements Function0
{
  final f_2 scope;

  @Override
  public final Object invoke()
  {
    return this.scope.a(((h) (a_2) (new SettingsTypeToken())).a());
  }

  public LazyFirstProvider(f_2 scope)
  {
    super(0);
    this.scope = scope;
  }
}
