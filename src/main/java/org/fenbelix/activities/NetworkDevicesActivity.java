/*
 * Lets the user edit the server address, the streaming server address, the download path and the
 * storage path, all kept in PlayerActivity's private preferences. onCreate binds the fields and
 * fills them from those preferences. initListeners then wires Save to save() and the two Browse
 * buttons to openDialog, whose boolean picks which path field a chosen folder fills. save()
 * commits all four fields, reloads MediaHolder, re-initialises PlayerActivity's Artists tab and
 * finishes the screen. onActivityResult only shows a toast for a returned result and writes no
 * field.
 */
package org.fenbelix.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ar.com.daidalos.afiledialog.FileChooserDialog;
import ar.com.daidalos.afiledialog.FileChooserLabels;

import java.io.File;

import org.fenbelix.R;
import org.fenbelix.util.MediaHolder;

/**
 * Settings screen for the server addresses and the download and storage paths
 *
 */
@SuppressLint("NewApi")
public class NetworkDevicesActivity extends AbstractVoltActivity {

	//-----------------------------------------------------------------------------
	// Data Members
	//-----------------------------------------------------------------------------

	private EditText txtServer;
	/**
	 * The two path fields are typed by hand or filled by the folder chooser that openDialog opens.
	 */
	private EditText txtDownloadPath;
	private EditText txtStoragePath;
	private Button btnStoragePathBrowse;
	private Button btnDownloadPathBrowse;
	private Button btnSave;
	/**
	 * Stored under the key "server.streaming", apart from txtServer's "server".
	 */
	private EditText txtStreamingServer;

	//-----------------------------------------------------------------------------
	// Methods
	//-----------------------------------------------------------------------------

	/**
	 * Makes the screen, binds its views and listeners, and fades it in
	 *
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_network_devices);

		txtServer = (EditText) findViewById(R.id.txtServer);
		txtStreamingServer = (EditText) findViewById(R.id.txtStreamingServer);
		txtDownloadPath = (EditText) findViewById(R.id.txtDownloadPath);
		txtStoragePath = (EditText) findViewById(R.id.txtStoragePath);
		btnDownloadPathBrowse = (Button) findViewById(R.id.btnDownloadPathBrowse);
		btnStoragePathBrowse = (Button) findViewById(R.id.btnStoragePathBrowse);
		btnSave = (Button) findViewById(R.id.btnSave);

		// Each field shows its saved value, from the preferences that save() writes.
		SharedPreferences prefs = PlayerActivity.instance().getPreferences(MODE_PRIVATE);
		txtServer.setText(prefs.getString("server", ""));
		txtStreamingServer.setText(prefs.getString("server.streaming", ""));
		txtDownloadPath.setText(prefs.getString("downloadPath", ""));
		txtStoragePath.setText(prefs.getString("storage.path", ""));

		initListeners();
		// Plays the fade-in animation when this screen is entered.
		overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
	}

	/**
	 * Creates the listeners for the Settings view
	 *
	 */
	private void initListeners() {
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NetworkDevicesActivity.this.save();
			}
		});

		btnStoragePathBrowse.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// false sends the chosen folder to txtStoragePath; the download button below
				// passes true for txtDownloadPath.
				NetworkDevicesActivity.this.openDialog(false);
			}
		});

		btnDownloadPathBrowse.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NetworkDevicesActivity.this.openDialog(true);
			}
		});
	}

	/**
	 * Updates the preferences if the Save button is clicked.
	 * Shows the user the settings have been saved.
	 *
	 */
	private void save() {
		// save() writes to the same PlayerActivity preferences that onCreate reads, under the same
		// four keys.
		SharedPreferences prefs = PlayerActivity.instance().getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString("server", txtServer.getText().toString());
		editor.putString("server.streaming", txtStreamingServer.getText().toString());
		editor.putString("downloadPath", txtDownloadPath.getText().toString());
		editor.putString("storage.path", txtStoragePath.getText().toString());

		// commit() writes synchronously, so the reloads below already see the new values.
		editor.commit();

		Toast.makeText(this, "Saved!", Toast.LENGTH_LONG).show();

		// The new paths take effect only through these reloads; without them the media list and
		// the Artists tab keep the old settings.
		MediaHolder.instance().reload();
		PlayerActivity.instance().getArtistsFragment().init();

		setVisible(false);
		finish();
	}

	/**
	 * Gets the text for the title of the title bar
	 *
	 * @return The text for the title of the title bar
	 *
	 */
	@Override
	protected String getTitleBarText() {
		// initTitleBar in AbstractVoltActivity puts this text in the title bar.
		return "Settings";
	}
	
	/**
	 * Shared listener that only hides the dialog and shows a toast; it does not change any field.
	 */
	private FileChooserDialog.OnFileSelectedListener onFileSelectedListener = new FileChooserDialog.OnFileSelectedListener() {
		public void onFileSelected(Dialog source, File folder, String name) {
			source.hide();
			Toast toast = Toast.makeText(NetworkDevicesActivity.this, "File created: " + folder.getName()+"/"+name, Toast.LENGTH_LONG);
			toast.show();
		}
		public void onFileSelected(Dialog source, File file) {
			source.hide();
			Toast toast = Toast.makeText(NetworkDevicesActivity.this, "File selected: " + file.getName(), Toast.LENGTH_LONG);
			toast.show();
		}
	};
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored.
		if (resultCode==RESULT_OK) {
			boolean isFile=false;
			String path="";
			Bundle extras=data.getExtras();
			// With no extras, path stays "" and the toast reads "File opened: ".
			if (extras!=null) {
				// The "output_new_file_name" key marks a newly created file. For example, folder
				// /sdcard/Music with name Volt gives the path /sdcard/Music/Volt and the toast
				// "File created: /sdcard/Music/Volt".
				if (extras.containsKey("output_new_file_name")) {
					isFile=true;
					File folder = (File) extras.get("output_file_object");
					String name = extras.getString("output_new_file_name");
					path=folder.getAbsolutePath()+"/"+name;
				} else {
					isFile=false;
					File file = (File) extras.get("output_file_object");
					path=file.getAbsolutePath();
				}
			}
			String type=(isFile?"File created":"File opened");
			String message = type+": "+path;
			Toast toast = Toast.makeText(NetworkDevicesActivity.this, message, Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	/**
	 * isDownloadPath picks the field that a selection fills: true for txtDownloadPath, false for
	 * txtStoragePath. It is final so the anonymous listener below can read it.
	 */
	private void openDialog(final boolean isDownloadPath) {
	    FileChooserDialog dialog = new FileChooserDialog(this);
	    dialog.addListener(new FileChooserDialog.OnFileSelectedListener() {
			// A newly created folder arrives here, and its path replaces the text of the field
			// chosen by isDownloadPath. The toast shows only the parent folder's name.
			public void onFileSelected(Dialog source, File folder, String name) {
				source.hide();
				if(isDownloadPath)
					txtDownloadPath.setText(new File(folder, name).getAbsolutePath());
				else
					txtStoragePath.setText(new File(folder, name).getAbsolutePath());
				Toast toast = Toast.makeText(source.getContext(), "File selected: " + folder.getName(), Toast.LENGTH_LONG);
				toast.show();
			}
			public void onFileSelected(Dialog source, File file) {
				source.hide();
				if(isDownloadPath)
					txtDownloadPath.setText(file.getAbsolutePath());
				else
					txtStoragePath.setText(file.getAbsolutePath());
				
				Toast toast = Toast.makeText(source.getContext(), "Folder selected: " + file.getAbsolutePath(), Toast.LENGTH_LONG);
				toast.show();
			}
		});
	    // Added after the field-filling listener, so its own toast is set up as well.
	    dialog.addListener(this.onFileSelectedListener);
	    // In folder mode the chooser picks folders; with creation allowed, the user can make a new
	    // folder, which reaches the three-argument callback.
	    dialog.setFolderMode(true);
	    dialog.setCanCreateFiles(true);
	    dialog.setShowOnlySelectable(true);
	    FileChooserLabels labels = new FileChooserLabels();
	    // These labels replace the chooser's own texts so that its dialogs talk about folders.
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
