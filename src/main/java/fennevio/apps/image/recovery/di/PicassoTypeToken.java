/*
 * Type token for Picasso, the key for the module's Picasso singleton with the thumbnail handler.
 */
package fennevio.apps.image.recovery.di;

import com.squareup.picasso.Picasso;
import app.di.core.reflect.TypeReference;

public final class PicassoTypeToken extends TypeReference<Picasso>
{
  PicassoTypeToken()
  {
  }
}
