/*
 * Stand-in for the afiledialog file chooser (ar.com.daidalos.afiledialog), which no registry
 * serves: a Dialog built in code (no resources) that lists the folders of the current folder
 * (".." first, to go up) and opens one on tap. Its title is the current folder. "Select" hands
 * the current folder to each listener's onFileSelected(source, file); "New Folder" hands the
 * current folder and the name typed beside it to onFileSelected(source, folder, name), and
 * creates nothing itself. Out of folder mode, files are listed too and a tap on one selects it.
 * It opens on the external storage folder.
 */
package ar.com.daidalos.afiledialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileChooserDialog extends Dialog {

	public interface OnFileSelectedListener {
		/** A folder (or, out of folder mode, a file) was chosen. */
		void onFileSelected(Dialog source, File file);

		/** "New Folder" was pressed with name typed, in folder. */
		void onFileSelected(Dialog source, File folder, String name);
	}

	private final List<OnFileSelectedListener> listeners = new ArrayList<>();
	private final List<File> entries = new ArrayList<>();
	private final ArrayAdapter<String> adapter;
	private final Button btnSelect;
	private final Button btnAdd;
	private final EditText txtName;
	private final LinearLayout createRow;
	private File folder;
	private boolean folderMode;
	private boolean canCreateFiles;
	private boolean showOnlySelectable;

	public FileChooserDialog(Context context) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		btnSelect = new Button(context);
		btnSelect.setText("Select");
		btnSelect.setOnClickListener(v -> select(folder));
		layout.addView(btnSelect);

		createRow = new LinearLayout(context);
		txtName = new EditText(context);
		txtName.setSingleLine(true);
		txtName.setHint("Folder name");
		createRow.addView(txtName, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		btnAdd = new Button(context);
		btnAdd.setText("New Folder");
		btnAdd.setOnClickListener(v -> newFolder());
		createRow.addView(btnAdd);
		layout.addView(createRow);

		ListView list = new ListView(context);
		adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
		list.setAdapter(adapter);
		list.setOnItemClickListener((parent, view, position, id) -> open(entries.get(position)));
		layout.addView(list);

		setContentView(layout);
		updateButtons();
		File start = Environment.getExternalStorageDirectory();
		loadFolder(start != null && start.isDirectory() ? start : new File("/"));
	}

	public void addListener(OnFileSelectedListener listener) {
		listeners.add(listener);
	}

	/** True: folders are chosen ("Select"); false: files are listed and chosen by a tap. */
	public void setFolderMode(boolean folderMode) {
		this.folderMode = folderMode;
		updateButtons();
		loadFolder(folder);
	}

	/** Shows the "New Folder" row. */
	public void setCanCreateFiles(boolean canCreateFiles) {
		this.canCreateFiles = canCreateFiles;
		updateButtons();
	}

	/** In folder mode, false also lists the files (a tap on one does nothing). */
	public void setShowOnlySelectable(boolean showOnlySelectable) {
		this.showOnlySelectable = showOnlySelectable;
		loadFolder(folder);
	}

	public void setLabels(FileChooserLabels labels) {
		if (labels.labelSelectButton != null) {
			btnSelect.setText(labels.labelSelectButton);
		}
		if (labels.labelAddButton != null) {
			btnAdd.setText(labels.labelAddButton);
		}
		if (labels.createFileDialogMessage != null) {
			txtName.setHint(labels.createFileDialogMessage);
		}
	}

	private void updateButtons() {
		btnSelect.setVisibility(folderMode ? View.VISIBLE : View.GONE);
		createRow.setVisibility(canCreateFiles ? View.VISIBLE : View.GONE);
	}

	private void loadFolder(File dir) {
		folder = dir;
		setTitle(dir.getAbsolutePath());
		entries.clear();
		adapter.clear();
		if (dir.getParentFile() != null) {
			entries.add(dir.getParentFile());
			adapter.add("..");
		}
		File[] children = dir.listFiles();
		if (children == null) {
			children = new File[0];
		}
		Arrays.sort(children, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
		boolean withFiles = !folderMode || !showOnlySelectable;
		for (File child : children) {
			if (child.isDirectory() || withFiles) {
				entries.add(child);
				adapter.add(child.isDirectory() ? child.getName() + "/" : child.getName());
			}
		}
	}

	private void open(File entry) {
		if (entry.isDirectory()) {
			loadFolder(entry);
		} else if (!folderMode) {
			select(entry);
		}
	}

	private void select(File file) {
		for (OnFileSelectedListener listener : new ArrayList<>(listeners)) {
			listener.onFileSelected(this, file);
		}
	}

	private void newFolder() {
		String name = txtName.getText().toString().trim();
		if (name.isEmpty()) {
			return;
		}
		for (OnFileSelectedListener listener : new ArrayList<>(listeners)) {
			listener.onFileSelected(this, folder, name);
		}
	}
}
