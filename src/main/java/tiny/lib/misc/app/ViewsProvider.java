package tiny.lib.misc.app;

import android.support.annotation.NonNull;
import android.view.View;

import java.util.List;

/**
 * Provides the views managed by the implementing object.
 */
public interface ViewsProvider {

    /**
     * @return views currently managed by the implementing object
     */
    @NonNull
    List<View> getViews();

}
