package tiny.lib.async.ext;

import tiny.lib.misc.blob.ResourceUtils;

/**
 * Density-independent sizes in pixels of this display.
 */
public final class Dimensions {

	private Dimensions() {
	}

	public static int dp(int dp) {
		return ResourceUtils.dpToPx(dp);
	}
}
