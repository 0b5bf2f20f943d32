package org.fenbelix.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;

import org.fenbelix.R;
import org.fenbelix.adapters.TabsAdapter;
import org.fenbelix.fragments.AlbumsFragment;
import org.fenbelix.fragments.ArtistsFragment;
import org.fenbelix.fragments.DownloadsFragment;
import org.fenbelix.fragments.LyricsFragment;
import org.fenbelix.fragments.PlayerFragment;
import org.fenbelix.fragments.PlaylistFragment;
import org.fenbelix.fragments.SongsFragment;
import org.fenbelix.socket.VoltConnection;
import org.fenbelix.tasks.StartupTask;
import org.fenbelix.tasks.UpdateSongsDatabaseTask;

/**
 * The main Activity that's constructed on the Volt player.
 * Uses TabsAdapter to show its Fragments as tabs
 *
 */
public class PlayerActivity extends AbstractVoltActivity {

	//-----------------------------------------------------------------------------
    // Data Members
    //-----------------------------------------------------------------------------

	private ViewPager mViewPager;
	private TabsAdapter mTabsAdapter;
	/**
	 * The loading dialog shown by showLoadingDialog()
	 *
	 */
	private AlertDialog loadingDialog;

	/**
	 * The connection to the Volt server
	 *
	 */
	private VoltConnection voltConnection;

    //-----------------------------------------------------------------------------
    // Methods
    //-----------------------------------------------------------------------------

    public static PlayerActivity instance;

    /**
     * Gets the instance of this Activity
     *
     * @return The instance of this Activity
     *
     */
    public static PlayerActivity instance() {
        return instance;
    }

    /**
     * Instantiates the TabsAdapter
     *
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before the pager is created, so its views take the dark action bar
        // theme.
        setTheme(R.style.Sherlock___Theme_DarkActionBar);

        // instance() returns the latest PlayerActivity. Other screens read its preferences and
        // fragments through it, so it must be created before them.
        instance = this;

        // Starts the services. Run once the activity exists, so StartupTask reads its saved
        // settings.
        new StartupTask().execute();

        // mViewPager belongs to this instance, so each new Activity builds its own pager and tabs
        // here.
        if(mViewPager == null) {
			mViewPager = new ViewPager(this);
			// The id lets the pager's state be saved and restored with the view hierarchy.
			mViewPager.setId(R.id.pager);
			// With seven tabs, a limit of 6 keeps every page loaded whichever tab is shown.
			mViewPager.setOffscreenPageLimit(6);
			setContentView(mViewPager);

			initTabs();
        }

        // Brings the songs table in step with MediaStore. Posted to the pager, so it starts once
        // the tabs have their views: when done, the task reloads the Songs tab.
        mViewPager.post(new Runnable() {
            public void run() {
                new UpdateSongsDatabaseTask(PlayerActivity.this).execute();
            }
        });

        overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
    }

    /**
     * Creates the ActionBar tabs
     *
     */
    protected void initTabs() {
    	ActionBar bar = getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Tab order fixes the indices 0 to 6 read by the getters and by onBackPressed, so adding
		// or moving a tab means updating both.
		mTabsAdapter = new TabsAdapter(this, mViewPager);
		mTabsAdapter.addTab(bar.newTab().setText("Artists"),
				ArtistsFragment.class, null);

		mTabsAdapter.addTab(bar.newTab().setText("Albums"),
				AlbumsFragment.class, null);

		mTabsAdapter.addTab(bar.newTab().setText("Songs"),
				SongsFragment.class, null);

		mTabsAdapter.addTab(bar.newTab().setText("Lists"),
				PlaylistFragment.class, null);

		mTabsAdapter.addTab(bar.newTab().setText("Player"),
				PlayerFragment.class, null);

		mTabsAdapter.addTab(bar.newTab().setText("Downloads"),
				DownloadsFragment.class, null);

		mTabsAdapter.addTab(bar.newTab().setText("Lyrics"),
				LyricsFragment.class, null);
    }

    /**
     * Forces the keyboard to go down when hitting Search
     *
     */
	public void hideKeyboard(EditText editText) {
		if(editText != null){
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * Shows a cancelable loading dialog.
	 *
	 * @param msg The message to display in the dialog
	 *
	 */
	public void showLoadingDialog(String msg) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(true);

        // Each call replaces loadingDialog, so a dialog still shown is dismissed first.
        if(loadingDialog != null)
        	loadingDialog.dismiss();
        loadingDialog = dialogBuilder.create();
        loadingDialog.setMessage(msg);
        loadingDialog.show();
	}

	/**
	 * Closes the loadingDialog if it is showing
	 *
	 */
	public void closeLoadingDialog() {
		if(loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

    //-----------------------------------------------------------------------------
    // Getters and Setter Methods
    //-----------------------------------------------------------------------------

	public ArtistsFragment getArtistsFragment() {
		// The casts below hold only while the tab order in initTabs stays the same.
		return (ArtistsFragment) mTabsAdapter.getItem(0);
	}

	public AlbumsFragment getAlbumsFragment() {
		return (AlbumsFragment) mTabsAdapter.getItem(1);
	}

	public SongsFragment getSongsFragment() {
		return (SongsFragment) mTabsAdapter.getItem(2);
	}

	public PlaylistFragment getPlaylistFragment() {
		return (PlaylistFragment) mTabsAdapter.getItem(3);
	}

	public PlayerFragment getPlayerFragment() {
		return (PlayerFragment) mTabsAdapter.getItem(4);
	}

    public DownloadsFragment getDownloadsFragment() {
        return (DownloadsFragment) mTabsAdapter.getItem(5);
    }

    public LyricsFragment getLyricsFragment() {
        return (LyricsFragment) mTabsAdapter.getItem(6);
    }

    protected void onStart() {
    	super.onStart();
    }

    public void onBackPressed(){
    	// Back steps one tab to the left from tabs 1 to 6, for example from Downloads (5) to
    	// Player (4). On Artists (0), or at any index outside that range, the Activity finishes.
    	int index = mTabsAdapter.getCurrentPosition();

    	if(index >= 1 && index <= 6)
    		mViewPager.setCurrentItem(index - 1);
    	else
    		finish();
    }

    @Override
    protected String getTitleBarText() {
    	return "Volt Player";

    }

    /**
     * @return the mTabsAdapter
     */
    public TabsAdapter getTabsAdapter() {
        return mTabsAdapter;
    }
}
