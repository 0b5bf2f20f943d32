/*
 * Shows the users of a Volt server connection and lets the user connect or disconnect it with a
 * toggle button. The connection is the shared VoltConnection instance; connect, disconnect and
 * loadUsers just pass through to it, and setUsers is the entry point that fills the list. The
 * activity keeps itself in a static field so other code can reach it. onCreate starts a connection
 * in the background, and tapping a user opens a context menu with Browse and Send Message.
 */
package org.fenbelix.activities;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ToggleButton;

import de.tavendo.autobahn.WebSocketConnection;

import java.util.ArrayList;
import java.util.List;

import org.fenbelix.R;
import org.fenbelix.adapters.UserAdapter;
import org.fenbelix.entities.User;
import org.fenbelix.socket.VoltConnection;

@SuppressLint("NewApi")
public class VoltActivity extends AbstractVoltActivity {

	private static VoltActivity instance;
	private ToggleButton btnToggleConnection;
	private ListView userListView;
	private List<User> users;
	private final WebSocketConnection mConnection = new WebSocketConnection();
	/**
	 * Taken from VoltConnection's shared instance when the activity is constructed, so every
	 * VoltActivity talks to the same connection object.
	 */
	private VoltConnection voltConnection = VoltConnection.instance();

	public static VoltActivity instance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;
		setTheme(R.style.Sherlock___Theme_DarkActionBar);
		setContentView(R.layout.activity_volt);

		btnToggleConnection = (ToggleButton) findViewById(R.id.btnToggleConnection);
		userListView = (ListView) findViewById(R.id.userListView);

		registerForContextMenu(userListView);

		initListeners();

		// The toggle starts checked to match the connection that is about to be opened.
		btnToggleConnection.setChecked(true);

		// The first connect runs on an AsyncTask so that opening the socket does not block the UI
		// thread during onCreate.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				connect();
				return null;
			}
		}.execute();
	}

	private void initListeners() {
		btnToggleConnection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					connect();
				} else {
					disconnect();
				}
			}
		});

		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listView, View view, int index, long id) {
				// Any tap on a row opens the context menu registered on the whole list, not one
				// tied to the tapped user.
				VoltActivity.this.openContextMenu(listView);
			}
		});
	}

	public void loadUsers() {
		voltConnection.loadUsers();
	}

	/**
	 * The field keeps the value exactly as passed, including null, while a null list is swapped
	 * for an empty one only for the adapter, so the view always gets a usable list.
	 */
	public void setUsers(List<User> users) {
		this.users = users;

		if (users == null) {
			users = new ArrayList<User>();
		}

		UserAdapter adapter = new UserAdapter(this, R.layout.listview_row_users, users);

		userListView.setAdapter(adapter);
	}

	protected void connect() {
		voltConnection.connect();
	}

	protected void disconnect() {
		voltConnection.disconnect();
	}

	public void addUser(final String user) {
	}

	@Override
	protected String getTitleBarText() {
		return "Volt Client";
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.add("Browse");
		menu.add("Send Message");
	}
}
