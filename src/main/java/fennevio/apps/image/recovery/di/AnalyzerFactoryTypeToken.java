/*
 * Type token for AnalyzerFactory, the key for the module's image analyzer factory singleton.
 */
package fennevio.apps.image.recovery.di;

import app.di.core.reflect.TypeReference;
import fennevio.apps.undelete.util.AnalyzerFactory;

public final class AnalyzerFactoryTypeToken extends TypeReference<AnalyzerFactory>
{
  AnalyzerFactoryTypeToken()
  {
  }
}
