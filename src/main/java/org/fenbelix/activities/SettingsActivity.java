/*
 * Lets the user edit connection, storage and device-name settings kept in the player activity's
 * private preferences, and switch the local server on or off. onCreate fills the fields from those
 * preferences and wires the listeners. Save writes every field back, restarts the server if the
 * local port changed while it is enabled, refreshes the media data and closes the screen. The
 * browse button opens a folder chooser that writes its choice into the storage path field. The
 * checkbox starts or stops ServerService at once, without waiting for Save.
 */
package org.fenbelix.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import ar.com.daidalos.afiledialog.FileChooserDialog;
import ar.com.daidalos.afiledialog.FileChooserLabels;

import java.io.File;

import org.fenbelix.R;
import org.fenbelix.services.ServerService;
import org.fenbelix.util.MediaHolder;
import org.fenbelix.util.NetworkUtil;

@SuppressLint("NewApi")
public class SettingsActivity extends AbstractVoltActivity {

	private Button btnSave;
	private Button btnStoragePathBrowse;
	private CheckBox chkEnableServer;

	private EditText txtPhoneName;
	private EditText txtLocalServerPort;
	private EditText txtServer;
	private EditText txtServerPort;
	private EditText txtStoragePath;

	/**
	 * Shared listener added to every folder chooser next to the inline one; it only reports the
	 * choice with a toast and does not touch the storage path field.
	 */
	private FileChooserDialog.OnFileSelectedListener onFileSelectedListener = new FileChooserDialog.OnFileSelectedListener() {
		@Override
		public void onFileSelected(Dialog source, File file) {
			source.hide();
			Toast toast = Toast.makeText(SettingsActivity.this, "File selected: " + file.getName(), Toast.LENGTH_LONG);
			toast.show();
		}

		@Override
		public void onFileSelected(Dialog source, File folder, String name) {
			source.hide();
			Toast toast = Toast.makeText(SettingsActivity.this, "File created: " + folder.getName() + "/" + name, Toast.LENGTH_LONG);
			toast.show();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Sherlock___Theme_DarkActionBar);
		setContentView(R.layout.activity_settings);

		txtServer = (EditText) findViewById(R.id.txtServer);
		txtServerPort = (EditText) findViewById(R.id.txtServerPort);
		txtLocalServerPort = (EditText) findViewById(R.id.txtLocalServerPort);
		txtStoragePath = (EditText) findViewById(R.id.txtStoragePath);
		txtPhoneName = (EditText) findViewById(R.id.txtPhoneName);
		btnStoragePathBrowse = (Button) findViewById(R.id.btnStoragePathBrowse);
		btnSave = (Button) findViewById(R.id.btnSave);
		chkEnableServer = (CheckBox) findViewById(R.id.chkEnableServer);

		// The settings are read from PlayerActivity's own preferences, not this activity's, so the
		// player and this screen share the same keys; PlayerActivity must already exist or this
		// call fails.
		SharedPreferences prefs = PlayerActivity.instance().getPreferences(MODE_PRIVATE);

		String server = prefs.getString("server.address", "192.168.1.2");
		// Both ports default to 20000 when nothing has been saved yet.
		Integer serverPort = prefs.getInt("server.port", 20000);
		Integer localServerPort = prefs.getInt("server.local.port", 20000);
		// With no saved path, the field shows the absolute path of the external storage root.
		String storagePath = prefs.getString("storage.path", Environment.getExternalStorageDirectory().getAbsolutePath());
		String phoneName = prefs.getString("phone.name", "android");

		txtServer.setText(server);
		txtServerPort.setText(serverPort.toString());
		txtLocalServerPort.setText(localServerPort.toString());
		txtPhoneName.setText(phoneName);
		txtStoragePath.setText(storagePath);

		// The checkbox reflects the live server state rather than the saved auto_start flag, and
		// while running it also shows this device's IP address and the configured local port.
		if (ServerService.instance().isActive()) {
			chkEnableServer.setChecked(true);
			chkEnableServer.setText("Enable Server - " + NetworkUtil.getIPAddress(true) + ":" + localServerPort);
		} else {
			chkEnableServer.setText("Enable Server");
		}

		initListeners();
		overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
	}

	private void initListeners() {
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});

		btnStoragePathBrowse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openDialog(false);
			}
		});

		chkEnableServer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The branch follows the actual server state, not isChecked, and then forces the
				// box to match, so the checkbox and the server cannot drift apart.
				if (ServerService.instance().isActive()) {
					chkEnableServer.setChecked(false);
					ServerService.instance().stopServer();
					chkEnableServer.setText("Enable Server");
					Toast.makeText(SettingsActivity.this, "Server stopped", Toast.LENGTH_LONG).show();
				} else {
					chkEnableServer.setChecked(true);
					ServerService.instance().startServer();
					// The label uses the port text as currently typed, which may differ from the
					// saved value until Save is pressed.
					chkEnableServer.setText("Enable Server - " + NetworkUtil.getIPAddress(true) + ":" + txtLocalServerPort.getText());
					Toast.makeText(SettingsActivity.this, "Server started", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void save() {
		SharedPreferences prefs = PlayerActivity.instance().getPreferences(MODE_PRIVATE);

		boolean portChanged = false;

		// The typed text is compared with the stored int as a string, so a saved 20000 against
		// typed "20001" marks the port as changed, and so does any text that is not the exact
		// digits, such as "abc".
		if (!txtLocalServerPort.getText().toString().equals(prefs.getInt("server.local.port", 20000) + "")) {
			portChanged = true;
		}

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("server.address", txtServer.getText().toString());

		try {
			// Text that is not an integer (empty or "abc") makes parseInt throw, and the port
			// falls back to 20000 instead of failing the save.
			editor.putInt("server.port", Integer.parseInt(txtServerPort.getText().toString()));
		} catch (Exception e) {
			editor.putInt("server.port", 20000);
		}

		try {
			editor.putInt("server.local.port", Integer.parseInt(txtLocalServerPort.getText().toString()));
		} catch (Exception e) {
			editor.putInt("server.local.port", 20000);
		}

		editor.putString("storage.path", txtStoragePath.getText().toString());
		editor.putString("phone.name", txtPhoneName.getText().toString());
		// The checkbox state is stored as the auto-start flag, so saving with the server running
		// records that it should start again.
		editor.putBoolean("server.local.auto_start", chkEnableServer.isChecked());

		// commit writes synchronously, so the new values are stored before the server restart and
		// the reloads below run.
		editor.commit();

		// The running server is restarted only when the local port changed and the box is checked;
		// a stopped server is not started here.
		if (portChanged && chkEnableServer.isChecked()) {
			ServerService.instance().stopServer();
			ServerService.instance().startServer();
		}

		Toast.makeText(this, "Saved!", Toast.LENGTH_LONG).show();
		// After the save, the shared media holder is reloaded and the player's artists list is
		// rebuilt before this screen closes.
		MediaHolder.instance().reload();
		PlayerActivity.instance().getArtistsFragment().init();
		this.setVisible(false);
		this.finish();
	}

	@Override
	protected String getTitleBarText() {
		return "Settings";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored. A result with "output_new_file_name" means a new file was
		// created inside the folder in "output_file_object"; otherwise that object is the chosen
		// file. With no extras at all, the toast reads "File opened: " with an empty name.
		if (resultCode == RESULT_OK) {
			boolean createFile = false;
			String fileName = "";
			// The user has selected a file. return it
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				if (bundle.containsKey("output_new_file_name")) {
					createFile = true;
					File folder = (File) bundle.get("output_file_object");
					String newFileName = bundle.getString("output_new_file_name");
					fileName = folder.getAbsolutePath() + "/" + newFileName;
				} else {
					createFile = false;
					File file = (File) bundle.get("output_file_object");
					fileName = file.getAbsolutePath();
				}
			}
			String text = "";
			if (createFile) {
				text = "File created";
			} else {
				text = "File opened";
			}
			text += ": " + fileName;
			Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
			toast.show();
		}
	}

	private void openDialog(boolean chooseFile) {

		// The dialog runs in folder mode, so folders are what can be picked, and it may also
		// create new ones; both kinds of selection write an absolute path into the storage field.
		FileChooserDialog dialog = new FileChooserDialog(this);
		// Assign listener for the select event.
		dialog.addListener(new FileChooserDialog.OnFileSelectedListener() {
			@Override
			public void onFileSelected(Dialog source, File folder, String name) {
				source.hide();
				// The created folder's path is built from the parent folder plus the typed name,
				// e.g. /sdcard plus "music" gives /sdcard/music.
				txtStoragePath.setText(new File(folder, name).getAbsolutePath());
				Toast toast = Toast.makeText(source.getContext(), "File selected: " + folder.getName(), Toast.LENGTH_LONG);
				toast.show();
			}

			@Override
			public void onFileSelected(Dialog source, File file) {
				source.hide();

				txtStoragePath.setText(file.getAbsolutePath());

				Toast toast = Toast.makeText(source.getContext(), "Folder selected: " + file.getAbsolutePath(), Toast.LENGTH_LONG);
				toast.show();
			}
		});
		// Assign listener for the file creation event.
		dialog.addListener(onFileSelectedListener);

		dialog.setFolderMode(true);
		dialog.setCanCreateFiles(true);
		dialog.setShowOnlySelectable(true);

		// The labels replace the chooser's default texts so that they speak of folders rather than
		// files.
		FileChooserLabels labels = new FileChooserLabels();
		labels.createFileDialogAcceptButton = "Accept";
		labels.createFileDialogCancelButton = "Cancel";
		labels.createFileDialogMessage = "Enter the folder name";
		labels.createFileDialogTitle = "Create Folder";
		labels.labelAddButton = "New Folder";
		labels.labelSelectButton = "Select";

		labels.messageConfirmCreation = "Do you confirm the creation of the folder?";
		labels.messageConfirmSelection = "Are you sure that you want to select this folder?";

		labels.labelConfirmYesButton = "Yes";
		labels.labelConfirmNoButton = "No";

		dialog.setLabels(labels);

		dialog.show();
	}
}
