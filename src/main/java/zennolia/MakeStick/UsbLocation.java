/*
 * Fills a combo box with candidate drive locations, choosing the list by operating system when
 * constructed. On Windows the list is every file-system root that reports as a directory; on any
 * other system it is every root plus each subdirectory of /media, and the box is made editable so
 * a path not listed can be typed. getText and setText read and set the selection as a string.
 */
package zennolia.MakeStick;

import java.io.File;
import java.util.Vector;

import javax.swing.JComboBox;


public class UsbLocation extends JComboBox {

	/**
	 * Set once in init from the os.name property; a name starting with "win", in any case, selects
	 * the Windows list.
	 */
	private String  os;
	private boolean isWindows;
	
	private String[] list;

	public UsbLocation() {
		super();
		init();
	}
	
	private void findWindowsList() {
		Vector vlist = new Vector();

		File[] roots = File.listRoots();
		for (int i = 0; i < roots.length; i++) {
			if (roots[i].isDirectory()) {
				vlist.add(roots[i]);
			}	
		}
		list = new String[vlist.size()];

		for (int i = 0; i < vlist.size(); i++) {
			File temp   = (File) vlist.get(i);
			list[i] = temp.getAbsolutePath();
		}

	}
	
	private void findLinuxList() {
		// Editable so that a mount point that is not under /media can still be typed in.
		setEditable(true);
		Vector vlist = new Vector();

		File[] roots = File.listRoots();
		
		for (int i = 0; i < roots.length; i++) {
				vlist.add(roots[i]);
		}
		// now add files in /media directory
		File f = new File("/media");
		if (f.exists() && f.isDirectory()){
			// get file list
			File[] mediaFiles = f.listFiles();
			
			for (int i = 0; i < mediaFiles.length; i++) {
				File temp = mediaFiles[i];
				if (temp.isDirectory()) {
					vlist.add(temp);
				}
			}
		}

		list = new String[vlist.size()];

		for (int i = 0; i < vlist.size(); i++) {
			File temp   = (File) vlist.get(i);
			list[i] = temp.getAbsolutePath();
		}

	}

	public String getText() {
		// With an editable box the typed text becomes the selected item, so it is returned here;
		// the result is null when nothing is selected.
		return (String) getSelectedItem();
	}

	private void init() {
		os = System.getProperty("os.name");
		
		isWindows = os.toLowerCase().startsWith("win");
		
		if (isWindows) {
			findWindowsList();
		}
		else {
			// assume Linux
			findLinuxList();
		}
		
		// list is filled by one of the two finders just above, so it is set before this loop.
		for (int i = 0; i < list.length; i++) {
			addItem(list[i]);
		}
	}

	public void setText(String s) {
		setSelectedItem(s);
	}
}
