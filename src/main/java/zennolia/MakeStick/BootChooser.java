package zennolia.MakeStick;

import java.io.File;

import nrs.util.file.FileDialog;

public class BootChooser {
	/**
	 * Shared by all instances. It is created and pointed at the file-system root only once, and
	 * later choosers reuse it.
	 */
	private static FileDialog fileDialog = null;
	private String selectedFileName;

	public BootChooser() {
		init();
	}

	public String getText() { return selectedFileName; }

	private void init() {

		File [] selectedFiles = null;
		if (fileDialog == null) {
			fileDialog = new FileDialog(null);
			fileDialog.setSelectDirectories(true);
			String osName = System.getProperty("os.name");
			boolean isWindows = osName.toLowerCase().startsWith("win");
			String rootDirectory;
			if (isWindows)
				rootDirectory = "C:\\";
			else
				rootDirectory = "/";
			File rootFile = new File(rootDirectory);
			try {
				fileDialog.setSelectedDirectory(rootFile);
			} catch (IllegalArgumentException iae) {
				System.out.println("caught the null pointer");
			}
		} // if (fileDialog...
		fileDialog.setVisible(true);
		selectedFiles = fileDialog.getSelectedFiles();
		// The first selected entry's absolute path becomes the value returned by getText. A
		// cancelled dialog gives no entry and leaves it null.
		if (selectedFiles.length > 0)
			selectedFileName = selectedFiles[0].getAbsolutePath();

	} // init

}
