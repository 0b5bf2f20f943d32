package org.fenbelix.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import org.fenbelix.R;
import org.fenbelix.adapters.TabsAdapter;
import org.fenbelix.fragments.lyrics.LyricsAlbumsFragment;
import org.fenbelix.fragments.lyrics.LyricsArtistsFragment;
import org.fenbelix.fragments.lyrics.LyricsFragment;
import org.fenbelix.fragments.lyrics.LyricsSongsFragment;

/**
 * An independent lyric browsing Activity allowing easy Song modification
 * and updating
 *
 */
public class LyricsActivity extends SherlockFragmentActivity{

	//-----------------------------------------------------------------------------
	// Data Members
	//-----------------------------------------------------------------------------

	private ViewPager mViewPager;
	private TabsAdapter mTabsAdapter;

	/**
	 * The current instance of the Activity
	 *
	 */
	public static LyricsActivity instance;
	private AlertDialog loadingDialog;

	//-----------------------------------------------------------------------------
	// Constructor and Methods
	//-----------------------------------------------------------------------------

	/**
	 * Gets the current instance of the Activity
	 *
	 * @return the instance of the Activity
	 *
	 */
	public static LyricsActivity instance() {
		return instance;
	}

	/**
	 * Instantiates the TabsAdapter
	 *
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme is set before any views are created, so the tabbed action bar uses it.
		setTheme(R.style.Sherlock___Theme_DarkActionBar);

		instance = this;

		mViewPager = new ViewPager(this);
		mViewPager.setId(R.id.pager);
		// Pages within 6 of the current one are kept, so all four tabs stay loaded.
		mViewPager.setOffscreenPageLimit(6);
		setContentView(mViewPager);

		ActionBar bar = getSupportActionBar();

		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		bar.setTitle("Volt Lyrics Browser");

		mTabsAdapter = new TabsAdapter(this, mViewPager);
		// Tab order fixes the indices 0 to 3 used by the getters at the end of this class.
		mTabsAdapter.addTab(bar.newTab().setText("Artists").setIcon(R.drawable.icon_web),
				LyricsArtistsFragment.class, null);

		mTabsAdapter.addTab(bar.newTab().setText("Albums"),
				LyricsAlbumsFragment.class, null);

		mTabsAdapter.addTab(bar.newTab().setText("Songs"),
				LyricsSongsFragment.class, null);

		mTabsAdapter.addTab(bar.newTab().setText("Lyrics"),
				LyricsFragment.class, null);
	}

	/**
	 * Forces the keyboard to go down when hitting Search
	 *
	 */
	public void hideKeyboard(EditText editText) {
		// A null field is ignored, so callers can pass an EditText that has not been found.
		if(editText != null){
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * Opens a Dialog telling the user the lyrics are loading
	 *
	 */
	public void showLoadingDialog(String msg) {
		// Each call builds a new dialog and replaces loadingDialog, so a dialog still shown is
		// dismissed first. The dialog is cancelable, so back dismisses it.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(true);

        if(loadingDialog != null)
        	loadingDialog.dismiss();

        loadingDialog = dialogBuilder.create();
        loadingDialog.setMessage(msg);
        loadingDialog.show();
	}

	/**
	 * Shuts off the loading lyrics dialog
	 *
	 */
	public void closeLoadingDialog() {
		// Does nothing if no dialog was shown or it is already dismissed.
		if(loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	/**
	 * Creates the back button to navigate to the player
	 *
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Back to Player");

		return true;
	}

	/**
	 * Allows navigation from this Activity back to the player by finishing it
	 *
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Matched by title text, which must agree with the label added in onCreateOptionsMenu.
		// Returns false for every item.
		if(item.getTitle().equals("Back to Player"))
			finish();

		return false;
	}

	//-----------------------------------------------------------------------------
	// Getters and Setter Methods
	//-----------------------------------------------------------------------------

	public LyricsArtistsFragment getArtistsFragment() {
		// The cast holds only while Artists stays the first tab added in onCreate.
		return (LyricsArtistsFragment) mTabsAdapter.getItem(0);
	}

	public LyricsAlbumsFragment getAlbumsFragment() {
		return (LyricsAlbumsFragment) mTabsAdapter.getItem(1);
	}

	public LyricsSongsFragment getSongsFragment() {
		return (LyricsSongsFragment) mTabsAdapter.getItem(2);
	}

	public LyricsFragment getLyricsFragment() {
		return (LyricsFragment) mTabsAdapter.getItem(3);
	}

}
