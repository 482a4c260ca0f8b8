package tiny.lib.misc.app.tabs;

/**
 * A view showing one tab per pager page, told of page scrolls and selection by TabPagerAdapter.
 */
public interface TabIndicator {

	/**
	 * The adapter feeding this indicator.
	 */
	interface Callback {
	}

	void setCallback(Callback callback);

	/**
	 * Adds a tab with an icon resource (0 for none) and a title.
	 */
	void addTab(int iconResId, CharSequence title);

	void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

	void onPageSelected(int position);
}
