package org.fenbelix.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import org.fenbelix.R;

/**
 * All Activities are derived from this class, defines the title bar
 * header that is included on all devices
 *
 */
public abstract class AbstractVoltActivity extends SherlockFragmentActivity {

	//-----------------------------------------------------------------------------
	// Data Members
	//-----------------------------------------------------------------------------

	protected TextView txtTitle;
	protected ImageView imgHome;
	protected ImageView imgCloud;
	protected ImageView imgSettings;

	//-----------------------------------------------------------------------------
	// Methods
	//-----------------------------------------------------------------------------

	/**
	 * Constructs the Custom Title Bar with Home, Cloud and Settings
	 * buttons. Just adds the buttons and sets them up for use in the activity
	 *
	 * TODO break out setting up the buttons into its own
	 *
	 */
	protected void initTitleBar()
	{
		ActionBar bar = getSupportActionBar();

		View view = LayoutInflater.from(this).inflate(R.layout.window_title, null);

		// Once all three buttons are bound, the title bar is already set up, so later calls return
		// here without attaching a second custom view or more listeners.
		if(imgHome != null && imgCloud != null && imgSettings != null)
			return;

		txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		imgHome = (ImageView) view.findViewById(R.id.imgHome);
		imgCloud = (ImageView) view.findViewById(R.id.imgCloud);
		imgSettings = (ImageView) view.findViewById(R.id.imgSettings);

		// Setup stops here if the layout lacks any of these views or there is no action bar.
		if(txtTitle == null || imgHome == null || imgCloud == null || imgSettings == null || bar == null)
			return;

		bar.setCustomView(view);
		bar.setDisplayShowCustomEnabled(true);

		txtTitle.setText(getTitleBarText());

		// On PlayerActivity this button does nothing. Elsewhere, finishing the Activity returns to
		// the one beneath it.
		imgHome.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// PlayerActivity stays open, any other Activity is finished
				if(!(AbstractVoltActivity.this instanceof PlayerActivity))
					finish();
			}

		});

		imgCloud.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The target is opened before this Activity finishes, so it is started from a live
				// context.
				openActivity(StreamingActivity.class);
				// PlayerActivity stays open, any other Activity is finished
				if(!(AbstractVoltActivity.this instanceof PlayerActivity))
					finish();
			}

		});

		imgSettings.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				openActivity(SettingsActivity.class);
				// PlayerActivity stays open, any other Activity is finished
				if(!(AbstractVoltActivity.this instanceof PlayerActivity))
					finish();
			}

		});

		// getIdentifier returns 0 when the platform has no built-in action bar title id. In that
		// case ActionBarSherlock's own title id is used instead.
		int action_bar_title = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");

		if(action_bar_title == 0)
			action_bar_title = R.id.abs__action_bar_title;

		TextView abTitle = (TextView) findViewById(action_bar_title);

		// Null when neither id is in this Activity's view hierarchy, and the sizing is then
		// skipped. setWidth takes pixels, so 175 is not scaled by density, while the text size of
		// 10 is in dip.
		if(abTitle != null) {
			abTitle.setWidth(175);
			abTitle.setSingleLine(true);
			abTitle.setMaxLines(1);
			abTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
		}
	}

	/**
	 * Sets up the title bar once each screen has made its views.
	 *
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		initTitleBar();
	}

	/**
	 * Callback for Option building
	 *
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// These titles are matched by text in onOptionsItemSelected, so a label changed here must
		// be changed there too.
		menu.add("Home");
		menu.add("Sign In");
		menu.add("Settings");
		menu.add("Stream Browser");

		return true;
	}

	/**
	 * Opens desired Activity
	 *
	 * TODO refactor the flags, they may not be optimized
	 *
	 * @param classOfActivity The class of the Activity e.g. PlayerActivity.class
	 *
	 */
	@SuppressWarnings("deprecation")
	public void openActivity(Class<? extends Activity> classOfActivity) {
		Intent launchIntent = new Intent();
		launchIntent.setAction(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

		// The explicit component alone decides the target; the MAIN/LAUNCHER action and category
		// do not pick it. classOfActivity must be declared in this package's manifest.
		launchIntent.setComponent(new ComponentName(getPackageName(), classOfActivity.getName()));
		// Every target uses request code 1, so results cannot be told apart by code.
		startActivityForResult(launchIntent, 1);
	}

	/**
	 * Callback for selecting menu item and opening new activity
	 *
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// PlayerActivity stays open, any other Activity is finished
		if(!(this instanceof PlayerActivity))
			finish();
		// Home Option
		if(item.getTitle().equals("Home"))
			openActivity(PlayerActivity.class);
		// Sign In Option
		else if(item.getTitle().equals("Sign In"))
			openActivity(LoginActivity.class);
		// Settings Option
		else if(item.getTitle().equals("Settings"))
			openActivity(SettingsActivity.class);
		// Streaming Option
		else if(item.getTitle().equals("Stream Browser"))
			openActivity(StreamingActivity.class);

		return false;
	}

	/**
	 * Gets the text for the title bar.
	 * This is called in initTitleBar().
	 *
	 * @return The text for the title bar
	 *
	 */
	protected abstract String getTitleBarText();

}
