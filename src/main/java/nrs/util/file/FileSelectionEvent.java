package nrs.util.file;

import java.io.File;
import java.util.EventObject;

/**
 * Carries the files selected in a FileDialog.
 */
public class FileSelectionEvent extends EventObject {
	private File[] files;

	/**
	 * Creates a new FileSelectionEvent object.
	 *
	 * @param source the dialog
	 * @param files  the selected files
	 */
	public FileSelectionEvent(Object source, File[] files) {
		super(source);
		this.files = files;
	}

	/**
	 * @return the selected files
	 */
	public File[] getFiles() {
		return (files);
	}
}
