/*
 * Type token for FirebaseAnalytics, the key for the module's analytics instance registration.
 */
package fennevio.apps.image.recovery.di;

import com.google.firebase.analytics.FirebaseAnalytics;
import app.di.core.reflect.TypeReference;

public final class AnalyticsTypeToken extends TypeReference<FirebaseAnalytics>
{
  AnalyticsTypeToken()
  {
  }
}
