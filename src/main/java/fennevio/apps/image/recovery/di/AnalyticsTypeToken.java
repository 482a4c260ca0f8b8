package fennevio.apps.image.recovery.di;

import com.google.firebase.analytics.FirebaseAnalytics;
import app.di.core.a_2;

/**
 * Typed FirebaseAnalytics; package-private constructor keeps instances inside this package.
 */
public final class AnalyticsTypeToken extends a_2<FirebaseAnalytics>
{
  AnalyticsTypeToken()
  {
  }
}
