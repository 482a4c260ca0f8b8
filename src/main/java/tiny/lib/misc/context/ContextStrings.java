/*
 * Wraps a given Context and reads string resources by id through it; each instance keeps its own
 * context.
 */
package tiny.lib.misc.context;

import android.content.Context;
import android.support.annotation.NonNull;

public class ContextStrings
{
    protected Context context;

    public ContextStrings(@NonNull final Context context)
    {
        this.context = context;
    }

    @NonNull
    public String getString2(final int id)
    {
        return context.getString(id);
    }
}
