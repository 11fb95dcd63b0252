package nrs.util.file;

import java.awt.TextField;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Entry line for the name of a new directory. Enter creates the directory, Escape drops the line.
 */
class NewDirEntry extends TextField {
	/**
	 * Creates a new NewDirEntry object.
	 *
	 * @param initialName the name shown at first
	 * @param list        the file list that creates the directory
	 */
	public NewDirEntry(String initialName, final FileList list) {
		super(initialName);
		addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					list.addNewDir(getText());
				} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					list.removeNewDir();
				}
			}
		});
	}
}
