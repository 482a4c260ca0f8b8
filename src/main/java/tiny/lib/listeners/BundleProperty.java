package tiny.lib.listeners;

import android.os.Bundle;

/**
 * A value kept in a Bundle: read from intent extras, arguments or saved state, and written back on
 * save.
 */
public interface BundleProperty<T> {
	void loadFrom(Bundle bundle);

	void saveTo(Bundle bundle);
}
