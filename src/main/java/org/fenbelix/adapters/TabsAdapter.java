/*
 * Pairs ActionBar tabs with ViewPager pages in both directions. Picking a tab moves the pager to
 * the tab's position, and swiping to a page selects the tab at the same index. The pairing depends
 * on addTab appending each tab and its Fragment together, so a tab's position is also its
 * Fragment's index in the list.
 */
package org.fenbelix.adapters;

import java.util.ArrayList;
import java.util.List;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Shows one Fragment a tab in a ViewPager, and keeps the action bar's tabs and the pager's page
 * in step. Each tab's Fragment is made once, in addTab, and getItem returns that instance.
 *
 */
public class TabsAdapter extends FragmentPagerAdapter implements ActionBar.TabListener,
		ViewPager.OnPageChangeListener {

	private final SherlockFragmentActivity activity;
	private final ActionBar actionBar;
	private final ViewPager viewPager;
	private final List<Fragment> fragments = new ArrayList<Fragment>();

	public TabsAdapter(SherlockFragmentActivity activity, ViewPager pager) {
		super(activity.getSupportFragmentManager());
		this.activity = activity;
		this.actionBar = activity.getSupportActionBar();
		this.viewPager = pager;
		// The constructor binds itself to the pager, so it must be built before any addTab call.
		viewPager.setAdapter(this);
		viewPager.setOnPageChangeListener(this);
	}

	public void addTab(ActionBar.Tab tab, Class<?> clss, Bundle args) {
		// The Fragment enters the list before its tab reaches the action bar, so a tab that is
		// selected as soon as it is added already has a page at its position.
		fragments.add(Fragment.instantiate(activity, clss.getName(), args));
		tab.setTabListener(this);
		actionBar.addTab(tab);
		// Tells the pager that the count has grown by one.
		notifyDataSetChanged();
	}

	public int getCurrentPosition() {
		return viewPager.getCurrentItem();
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	public void onPageSelected(int position) {
		actionBar.setSelectedNavigationItem(position);
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageScrollStateChanged(int state) {
	}

	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		viewPager.setCurrentItem(tab.getPosition());
	}

	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
