package nrs.util.file;

import java.util.EventListener;

/**
 * Told by a FileDialog each time its selection changes.
 */
public interface FileSelectionListener extends EventListener {
	/**
	 * @param e the event holding the selected files
	 */
	public void valueChanged(FileSelectionEvent e);
}
