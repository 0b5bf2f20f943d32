/*
 * Walks the sign-in path from the player's options menu to LoginActivity and back. The menu is
 * built the way the framework would build it, and the selected item's Intent is caught by
 * Robolectric's shadow rather than launched. LoginActivity is then built from that same Intent.
 * Each login attempt reaches the test server that startServer points the preferences at, and
 * idle() lets its posted reply run before the result is checked.
 */
package org.fenbelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.Window;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import org.fenbelix.activities.LoginActivity;
import org.fenbelix.activities.PlayerActivity;

public class SignInTest extends VoltTestCase {

	/** The "Sign In" menu item opens LoginActivity; a wrong password says so, the right one returns to the player. */
	@Test
	public void signInFromTheMenu() throws Exception {
		PlayerActivity player = startPlayer();
		startServer(player);
		// The RoboMenu is filled by the activity's own onCreatePanelMenu, so the items and titles
		// are the ones the app declares.
		RoboMenu menu = new RoboMenu(player);
		player.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// The item is found by its visible title; if no item has that title, signIn stays null.
		MenuItem signIn = null;
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().equals("Sign In"))
				signIn = menu.getItem(i);
		player.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, signIn);
		// Robolectric records started activities instead of running them, so the Intent can be
		// read and checked.
		Intent intent = shadowOf(player).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

		// Building LoginActivity from the recorded Intent gives it whatever extras the player put
		// there.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.txtEmail)).setText("ana@volt.example");
		((EditText) login.findViewById(R.id.txtPassword)).setText("paper-skies");
		login.findViewById(R.id.btnLogin).performClick();
		// Background tasks run inline (see VoltTestCase), but their results are posted to the main
		// looper, so they only show after idle().
		idle();
		assertEquals("Login failed.", ShadowToast.getTextOfLatestToast());
		// A failed login keeps the screen open for another try.
		assertFalse(login.isFinishing());

		((EditText) login.findViewById(R.id.txtPassword)).setText("harbor-lights");
		login.findViewById(R.id.btnLogin).performClick();
		idle();
		assertTrue(login.isFinishing());
		// The next recorded start after the one read earlier is the return to PlayerActivity.
		assertEquals(PlayerActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
	}
}
