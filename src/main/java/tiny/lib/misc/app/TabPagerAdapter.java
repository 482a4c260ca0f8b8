/*
 * Feeds fragments to a ViewPager as pages and keeps an optional tab indicator in step with it.
 * Fragments and their titles sit in two lists at the same index, and addFragment grows both lists
 * together and then notifies the pager. When an indicator is given, the constructor makes this
 * adapter its callback and a page change listener of the pager. Scroll and selection events then
 * reach the indicator first and after it any extra listener held in pageChangeListener.
 */
package tiny.lib.misc.app;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import tiny.lib.misc.app.tabs.TabIndicator;

/**
 * You can create tabbed layout with any tab indicator view.
 */
public class TabPagerAdapter extends FragmentPagerAdapter implements
        ViewPager.OnPageChangeListener, TabIndicator.Callback {

    private ViewPager viewPager;
    @Nullable
    private TabIndicator tabIndicator;
    private Context context;

    public TabPagerAdapter(FragmentManager fm,
                           Context context, ViewPager viewPager,
                           @Nullable TabIndicator tabIndicator) {
        super(fm);
        this.viewPager = viewPager;
        this.tabIndicator = tabIndicator;
        this.context = context;
        // Without an indicator this constructor does not register the adapter with the pager, so
        // the page change methods below are not reached through it.
        if (this.tabIndicator != null) {
            this.tabIndicator.setCallback(this);
            viewPager.addOnPageChangeListener(this);
        }
    }

    public TabPagerAdapter(FragmentActivity activity, ViewPager viewPager, @Nullable TabIndicator tabIndicator) {
        this(activity.getSupportFragmentManager(), activity, viewPager, tabIndicator);
    }

    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private final ArrayList<CharSequence> titles = new ArrayList<>();

    public Fragment addFragment(Fragment fragment, @Nullable CharSequence tabIndicatorNullable) {
        fragments.add(fragment);

        /** We still put the info either way to register this fragment in our working lists */
        titles.add(tabIndicatorNullable == null ? "" : tabIndicatorNullable);
        // Only a non-null title adds a tab, so the indicator can hold fewer tabs than the adapter
        // has pages.
        if (tabIndicator != null && tabIndicatorNullable != null) {
            tabIndicator.addTab(0, tabIndicatorNullable);
        }
        // Tells the pager that the page count changed; the new fragment sits at the last position,
        // getCount() - 1.
        notifyDataSetChanged();
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A fragment added without a title returns the empty string stored for it.
        return titles.get(position);
    }

    public Fragment addFragmentClass(Class<? extends Fragment> fragmentClass, @Nullable Bundle args, @Nullable CharSequence tabIndicator) {
        return addFragment(Fragment.instantiate(context, fragmentClass.getName(), args), tabIndicator);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    private ViewPager.OnPageChangeListener pageChangeListener;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (tabIndicator != null) {
            tabIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (tabIndicator != null) {
            tabIndicator.onPageSelected(position);
        }
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The scroll state goes only to the extra listener, not to the tab indicator.
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

}
