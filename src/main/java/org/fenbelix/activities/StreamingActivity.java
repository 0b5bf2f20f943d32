/*
 * Hosts the streaming browser as four swipeable tabs in a ViewPager driven by the action bar:
 * playlist, artists, albums and songs, at positions 0 to 3. The activity puts itself in a static
 * field so other code can reach its loading dialog, keyboard helper and the fragment getters,
 * which depend on that fixed tab order. Back moves one tab to the left and closes the activity
 * from the first tab.
 */
package org.fenbelix.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;

import org.fenbelix.R;
import org.fenbelix.adapters.TabsAdapter;
import org.fenbelix.fragments.streaming.AlbumsFragment;
import org.fenbelix.fragments.streaming.ArtistsFragment;
import org.fenbelix.fragments.streaming.SongsFragment;
import org.fenbelix.fragments.streaming.StreamingPlaylistFragment;

public class StreamingActivity extends AbstractVoltActivity {

	/**
	 * Set in onCreate and never cleared, so it points at the most recently created instance.
	 */
	public static StreamingActivity instance;
	private AlertDialog loadingDialog;
	private ProgressDialog prgDialog;
	private TabsAdapter mTabsAdapter;
	private ViewPager mViewPager;

	public static StreamingActivity instance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Sherlock___Theme_DarkActionBar);
		instance = this;

		// A new activity always starts with a null pager, so the pager and tabs are built once for
		// each instance.
		if (mViewPager == null) {
			mViewPager = new ViewPager(this);
			mViewPager.setId(R.id.pager);
			// A limit of 5 is more than the three neighbours four tabs need, so every tab fragment
			// stays alive while the user swipes.
			mViewPager.setOffscreenPageLimit(5);
			setContentView(mViewPager);

			initTabs();
		}

		overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
	}

	@Override
	protected String getTitleBarText() {
		return "Streaming Browser";
	}

	/**
	 * The order of addTab calls sets the positions that the getters and onBackPressed rely on;
	 * reordering them needs matching changes there.
	 */
	protected void initTabs() {
		final ActionBar bar = getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mTabsAdapter = new TabsAdapter(this, mViewPager);
		mTabsAdapter.addTab(bar.newTab().setIcon(R.drawable.icon_playlist), StreamingPlaylistFragment.class, null);
		mTabsAdapter.addTab(bar.newTab().setIcon(R.drawable.icon_people), ArtistsFragment.class, null);
		mTabsAdapter.addTab(bar.newTab().setIcon(R.drawable.icon_disc), AlbumsFragment.class, null);
		mTabsAdapter.addTab(bar.newTab().setIcon(R.drawable.icon_headset), SongsFragment.class, null);
	}

	public void hideKeyboard(EditText editText) {
		if (editText != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * Any dialog already showing is dismissed before a new one is created, so only one loading
	 * dialog is kept and closeLoadingDialog can reach it; the user may also cancel it.
	 */
	public void showLoadingDialog(String title) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setCancelable(true);
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		loadingDialog = dialogBuilder.create();
		loadingDialog.setMessage(title);
		loadingDialog.show();
	}

	public void closeLoadingDialog() {
		if ((loadingDialog != null) && (loadingDialog.isShowing())) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Each getter casts the adapter item at a fixed tab position, so it works only after initTabs
	 * has run.
	 */
	public StreamingPlaylistFragment getStreamingPlaylistFragment() {
		return (StreamingPlaylistFragment) mTabsAdapter.getItem(0);
	}

	public ArtistsFragment getArtistsFragment() {
		return (ArtistsFragment) mTabsAdapter.getItem(1);
	}

	public AlbumsFragment getAlbumsFragment() {
		return (AlbumsFragment) mTabsAdapter.getItem(2);
	}

	public SongsFragment getSongsFragment() {
		return (SongsFragment) mTabsAdapter.getItem(3);
	}

	@Override
	public void onBackPressed() {
		// Back steps one tab to the left, e.g. from songs at 3 to albums at 2; from the playlist
		// at 0, or any other position, the activity finishes.
		int index = mTabsAdapter.getCurrentPosition();

		if (index == 1) {
			mViewPager.setCurrentItem(0);
		} else if (index == 2) {
			mViewPager.setCurrentItem(1);
		} else if (index == 3) {
			mViewPager.setCurrentItem(2);
		} else {
			this.finish();
		}
	}
}
