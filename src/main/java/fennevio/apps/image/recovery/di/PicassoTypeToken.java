package fennevio.apps.image.recovery.di;

import com.squareup.picasso.Picasso;
import app.di.core.a_2;

/**
 * Typed Picasso; package-private constructor keeps instances inside this package.
 */
public final class PicassoTypeToken extends a_2<Picasso>
{
  PicassoTypeToken()
  {
  }
}
