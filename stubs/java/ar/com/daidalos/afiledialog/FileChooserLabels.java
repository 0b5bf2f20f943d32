/*
 * Stand-in for the afiledialog file chooser (ar.com.daidalos.afiledialog), which no registry
 * serves: the texts of a FileChooserDialog. A field left null keeps the dialog's own text.
 * The dialog shows labelSelectButton, labelAddButton and createFileDialogMessage (the hint of
 * the new folder's name); it asks no confirmation and opens no second dialog, so the other
 * fields are kept for the callers only.
 */
package ar.com.daidalos.afiledialog;

public class FileChooserLabels {

	public String labelSelectButton;
	public String labelAddButton;
	public String createFileDialogTitle;
	public String createFileDialogMessage;
	public String createFileDialogAcceptButton;
	public String createFileDialogCancelButton;
	public String messageConfirmSelection;
	public String messageConfirmCreation;
	public String labelConfirmYesButton;
	public String labelConfirmNoButton;
}
