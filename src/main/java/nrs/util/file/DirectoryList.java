package nrs.util.file;

import java.awt.Choice;
import java.io.File;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Drop-down list showing the hierarchy of the current directory followed by the remaining file system roots.
 */
class DirectoryList extends Choice {
	/**
	 * Holds the existing drive names such as "C:"; it stays empty when the OS name lacks "win", so
	 * setDirectory then appends no extra roots.
	 */
	private Vector roots = new Vector();

	/**
	 * Creates a new DirectoryList object.
	 */
	public DirectoryList() {
		String os = System.getProperty("os.name").toLowerCase();

		// determine all possible root disk drives (typically for Windows)
		if (os.indexOf("win") > -1) {
			String[] rootLetters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

			for (int i = 0; i < rootLetters.length; i++) {
				// A drive name without a separator, e.g. "C:", which exists() probes for every
				// letter A to Z.
				File root = new File(rootLetters[i] + ":");

				if (root.exists()) {
					if (roots == null) {
						roots = new Vector();
					}

					// add the root to the list of roots
					roots.addElement(rootLetters[i] + ":");
				}
			}

			return;
		}
	}

	/**
	 * Sets directory.
	 *
	 * @param dir the directory to show
	 */
	void setDirectory(File dir) {
		String sep = System.getProperty("file.separator");

		// Work on a copy so the roots named in the current path can be dropped here while the full
		// set stays for the next call.
		Vector tempRoots = (Vector) roots.clone();

		// remove the current hierarchy
		removeAll();

		StringBuffer tabs = new StringBuffer();

		// add the new hierarchy all the directories from the root
		// to the child directories
		StringTokenizer st = new StringTokenizer(dir.getPath(), sep);

		// The tokenizer drops a leading separator, so a Unix root is listed first by itself;
		// getDirectory prepends its separator, which File collapses, e.g. "//home" gives "/home".
		if (dir.getPath().startsWith(sep)) {
			add(sep);
			tabs.insert(0, "  ");
		}

		while (st.hasMoreTokens()) {
			String dirPath = st.nextToken();

			// A path token equal to a drive name, e.g. "C:" from "C:\a\b", is taken out of the
			// extra roots so that drive isn't listed twice.
			tempRoots.removeElement(dirPath);
			add(tabs + dirPath);
			// Each deeper level gets two more leading spaces, so "C:\a\b" lists "C:", "  a", "
			// b"; getDirectory relies on this indentation.
			tabs.insert(0, "  ");
		}

		// force the last item to be selected
		select(getItemCount() - 1);

		// add the remaining roots
		Enumeration enm = tempRoots.elements();

		while (enm.hasMoreElements()) {
			String root = (String) enm.nextElement();
			add(root);
		}
	}

	/**
	 * Gets directory.
	 *
	 * @return the directory built from the selected entry and its parents
	 */
	File getDirectory() {
		StringBuffer dirPath = new StringBuffer();
		// With no items the index is -1, the loop is skipped and an empty path results.
		int index = getSelectedIndex();
		String sep = System.getProperty("file.separator");

		// extract the directory path from the list
		for (int i = index; i >= 0; i--) {
			String dir = getItem(i);

			// Walks upward, prepending each trimmed item and a separator until an unindented item;
			// selecting "    b" above gives "C:\a\b\".
			dirPath.insert(0, sep);
			dirPath.insert(0, dir.trim());

			// if it doesn't start with spaces, its a root
			// we can stop constructing the dir path now
			if (!dir.startsWith(" ")) {
				break;
			}
		}

		return new File(dirPath.toString());
	}
}
