/*
 * Builds an explicit Intent, using ExFactory's context, for the class that
 * ExFactory.getImplementation returns for the given class.
 */
package tiny.lib.misc.blob;

import android.content.Intent;
import android.support.annotation.NonNull;

import tiny.lib.misc.ExFactory;

/**
 * intent creation helper
 */
@Deprecated
public class IntentFactory {


    @NonNull
    public static Intent createIntent(Class<?> serviceClass) {
        return new Intent(ExFactory.getContext(), ExFactory.getImplementation(serviceClass));
    }

}
