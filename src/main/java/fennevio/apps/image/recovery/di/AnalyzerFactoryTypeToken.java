package fennevio.apps.image.recovery.di;

import app.di.core.a_2;
import fennevio.apps.undelete.util.AnalyzerFactory;

/**
 * Typed AnalyzerFactory; package-private constructor keeps instances inside this package.
 */
public final class AnalyzerFactoryTypeToken extends a_2<AnalyzerFactory>
{
  AnalyzerFactoryTypeToken()
  {
  }
}
