package nrs.util.file;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import nrs.util.ImageButton;

/**
 * Modal dialog for opening or saving files.
 */
public class FileDialog extends Dialog implements ActionListener, ComponentListener, KeyListener, ItemListener, FilenameFilter, WindowListener {
	/**
	 * Mode for opening files.
	 */
	public static final int OPEN = 0;

	/**
	 * Mode for saving a file.
	 */
	public static final int SAVE = 1;
	/**
	 * Stays OPEN for the constructors without a mode argument.
	 */
	private int mode = FileDialog.OPEN;
	private Component[] components;
	private Vector fileFilters = new Vector(1);
	private int selectedFilter;
	private Vector fileSelectionListeners;
	private Panel innerPanel;
	private DirectoryList dirs;
	private FileList filePanel;
	private TextField fileName;
	private Choice fileType;
	private Button okButton;
	private Button cancelButton;

	/**
	 * Creates a new FileDialog object.
	 *
	 * @param owner the owning frame
	 */
	public FileDialog(Frame owner) {
		super(owner, true);
		setTitle("Open");
		init();
	}

	/**
	 * Creates a new FileDialog object.
	 *
	 * @param owner the owning frame
	 * @param title the dialog title
	 */
	public FileDialog(Frame owner, String title) {
		super(owner, title, true);
		init();
	}

	/**
	 * Creates a new FileDialog object.
	 *
	 * @param owner the owning frame
	 * @param title the dialog title
	 * @param mode  OPEN or SAVE
	 */
	public FileDialog(Frame owner, String title, int mode) {
		super(owner, title, true);
		this.mode = mode;
		init();
	}

	/**
	 * Creates a new FileDialog object.
	 *
	 * @param owner the owning frame
	 * @param title the dialog title
	 * @param mode  OPEN or SAVE
	 * @param comps additional components
	 */
	public FileDialog(Frame owner, String title, int mode, Component[] comps) {
		super(owner, title, true);
		this.mode = mode;
		components = comps;
		init();
	}

	/**
	 * Creates dirs, which createFileList passes to FileList, so this must run before that.
	 */
	private Panel createDirControls() {
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		Panel p = new Panel(gbl);

		Label l = new Label("Look In:");

		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 5, 2, 5);
		p.add(l, gbc);

		dirs = new DirectoryList();
		dirs.setName("dir");
		dirs.addItemListener(this);
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		p.add(dirs, gbc);

		ImageButton up = new ImageButton("/nrs/util/file/UpFolder.gif");
		up.setActionCommand("updir");
		up.addActionListener(this);
		gbc.weightx = 0;
		p.add(up, gbc);

		ImageButton home = new ImageButton("/nrs/util/file/HomeFolder.gif");
		home.setActionCommand("homedir");
		home.addActionListener(this);
		p.add(home, gbc);

		ImageButton newdir = new ImageButton("/nrs/util/file/NewFolder.gif");
		newdir.setActionCommand("newdir");
		newdir.addActionListener(this);
		p.add(newdir, gbc);

		return (p);
	}

	private File getDirectory() {
		return (filePanel.getDirectory());
	}

	private Panel createFileList() {
		// The dialog itself is passed as the FilenameFilter that FileList uses for listing.
		filePanel = new FileList(this, dirs, fileName);
		return (filePanel);
	}

	private void updateFileTypes() {
		// The choice is rebuilt in fileFilters order so a choice index equals the fileFilters
		// index read by accept.
		fileType.removeAll();

		Enumeration enm = fileFilters.elements();

		while (enm.hasMoreElements()) {
			FileDialog.FileFilter filter = (FileDialog.FileFilter) enm.nextElement();
			fileType.add(filter.name);
		}
	}

	private Panel createFileControls() {
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		Panel p = new Panel(gbl);

		Label l = new Label("File Name:");

		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(3, 3, 3, 3);

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbl.setConstraints(l, gbc);
		p.add(l);

		fileName = new TextField();

		// In OPEN mode the field only shows the selection; in SAVE mode the key listener lets
		// Enter and Escape act as the buttons.
		if (mode == OPEN) {
			fileName.setEditable(false);
		} else {
			fileName.addKeyListener(this);
		}

		gbc.weightx = 1.0;
		gbl.setConstraints(fileName, gbc);
		p.add(fileName);

		if (mode == OPEN) {
			okButton = new Button("Open");
			// These command strings are compared in actionPerformed, and keyReleased reuses them
			// through getActionCommand.
			okButton.setActionCommand("open");
		} else {
			okButton = new Button("Save");
			okButton.setActionCommand("save");
		}

		okButton.addActionListener(this);
		gbc.weightx = 0.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(okButton, gbc);
		p.add(okButton);

		l = new Label("Files of Type:");
		gbc.gridwidth = 1;
		gbl.setConstraints(l, gbc);
		p.add(l);

		fileType = new Choice();
		fileType.setName("file");
		fileType.addItemListener(this);

		updateFileTypes();

		gbc.weightx = 1.0;
		gbl.setConstraints(fileType, gbc);
		p.add(fileType);

		cancelButton = new Button("Cancel");
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(this);
		gbc.weightx = 0.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(cancelButton, gbc);
		p.add(cancelButton);

		return (p);
	}

	/**
	 * Order matters: the default filter must exist before createFileControls fills the type
	 * choice, and the file list is created last because FileList needs both dirs and fileName.
	 */
	private void init() {
		// setup the initial filter - all accept
		fileFilters.addElement(new FileFilter("All Files (*.*)", "*"));
		// Index into fileFilters; entry 0 is the accept-all "*" filter.
		selectedFilter = 0;

		innerPanel = new Panel(new BorderLayout());
		innerPanel.add(createDirControls(), "North");
		innerPanel.add(createFileControls(), "South");
		innerPanel.add(createFileList(), "Center");
		add(innerPanel, "Center");
		if (components != null) {
			Panel extras = new Panel();
			for (int i = 0; i < components.length; i++) {
				extras.add(components[i]);
			}
			addBorderPanel(extras, "South");
		}
		addWindowListener(this);
		addComponentListener(this);
		pack();
	}

	/**
	 * The returned list will always contain only one filename if mode==SAVE.
	 *
	 * @return the selected files
	 */
	public File[] getSelectedFiles() {
		File dir = filePanel.getDirectory();

		// SAVE always yields exactly one File built from the typed text, even when that text is
		// empty.
		if (mode == SAVE) {
			File[] fs = {new File(dir, fileName.getText())};
			return (fs);
		} else {
			// turn the selected file labels into files
			Vector fileNames = filePanel.getSelectedFiles();

			File[] fs = new File[fileNames.size()];
			int i = 0;
			Enumeration enm = fileNames.elements();

			while (enm.hasMoreElements()) {
				Label fileName = (Label) enm.nextElement();
				File f = new File(dir, fileName.getText());

				fs[i++] = f;
			}

			return (fs);
		}
	}

	/**
	 * Sends the current selection to all file selection listeners.
	 */
	protected void notifyFileSelectionListeners() {
		// The listener vector is created lazily, so with no listeners no event is built.
		if (fileSelectionListeners != null) {
			FileSelectionEvent event = new FileSelectionEvent(this, getSelectedFiles());
			Enumeration enm = fileSelectionListeners.elements();

			while (enm.hasMoreElements()) {
				FileSelectionListener listener = (FileSelectionListener) enm.nextElement();

				listener.valueChanged(event);
			}
		}
	}

	/**
	 * Shows the given directory; does nothing if it doesn't exist.
	 *
	 * @param dir the directory to show
	 */
	public void setSelectedDirectory(File dir) {
		// A missing directory is ignored and the current view stays as it was.
		try {
			filePanel.setDirectory(dir);
		} catch (FileNotFoundException e) {
		}
	}

	/**
	 * Shows and selects the given file; does nothing if it doesn't exist.
	 *
	 * @param f the file to select
	 */
	public void setSelectedFile(File f) {
		try {
			filePanel.setFile(f);
		} catch (FileNotFoundException e) {
		}
	}

	/**
	 * Set the file type filter.
	 *
	 * @param extension the file ending whose filter is selected
	 */
	public void setSelectedFileFilter(String extension) {
		// Extensions are compared case-insensitively and without a dot, e.g. "txt"; with no match
		// nothing changes.
		int index = 0;
		Enumeration enm = fileFilters.elements();

		while (enm.hasMoreElements()) {
			FileDialog.FileFilter filter = (FileDialog.FileFilter) enm.nextElement();
			Enumeration endEnum = filter.endings.elements();

			while (endEnum.hasMoreElements()) {
				String ending = (String) endEnum.nextElement();

				if (ending.equalsIgnoreCase(extension)) {
					fileType.select(index);
					selectedFilter = index;

					filePanel.refresh();

					// This only leaves the inner loop, so later filters with the same ending are
					// also selected and the last one stays selected.
					break;
				}
			}

			index++;
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		String ac = e.getActionCommand();

		try {
			// Cancel clears the selection and then falls through to dispose, so getSelectedFiles
			// in OPEN mode returns an empty array afterwards.
			if (ac.equals("cancel")) {
				filePanel.removeSelectedFiles();
			} else if (ac.equals("updir")) { // navigate up directory
				File currentDir = filePanel.getDirectory();
				String parent = currentDir.getParent();

				// getParent returns null at a root, where the up button does nothing.
				if (parent != null) {
					File parentDir = new File(parent);
					filePanel.setDirectory(parentDir);
				}

				// Navigation commands return here and keep the dialog open.
				return;
			} else if (ac.equals("homedir")) {
				String home = System.getProperty("user.home");

				File userHome = new File(home);
				filePanel.setDirectory(userHome);

				return;
			} else if (ac.equals("newdir")) {
				filePanel.addNewDir();

				return;
			} else if (ac.equals("open")) { // if we are opening a file, make sure one is selected

				// With nothing selected the dialog beeps and stays open; otherwise control falls
				// through to dispose.
				if (filePanel.getSelectedFiles().size() == 0) {
					getToolkit().beep();

					return;
				}
			} else if (ac.equals("save")) {
				if (fileName.getText().length() == 0) {
					getToolkit().beep();

					return;
				}
			}
		} catch (FileNotFoundException e1) {
		}

		dispose();
	}

	/*
	* (non-Javadoc)
	*
	* @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	*/
	public void itemStateChanged(ItemEvent e) {
		Choice c = (Choice) e.getSource();
		String name = c.getName();

		// which choice changed?
		if (name.equals("file")) { // file type changed
			// update the file type filter based on the new selection
			selectedFilter = c.getSelectedIndex();

			// The index is -1 when the type choice is empty.
			if (selectedFilter > -1) {
				filePanel.refresh();
			}
		} else if (name.equals("dir")) {
			try {
				// The path is rebuilt from the selected entry and its parents; setDirectory then
				// rebuilds dirs itself.
				filePanel.setDirectory(dirs.getDirectory());
			} catch (FileNotFoundException e1) {
			}
		}
	}

	/* (non-Javadoc)
	 * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
	 */
	public boolean accept(File dir, String name) {
		// check if the file is a directory
		File f = new File(dir, name);

		// Directories always pass, so navigation works under any file type filter.
		if (f.isDirectory()) {
			return (true);
		}

		if (fileFilters.size() == 0) {
			return (true);
		} else {
			FileFilter filter = (FileFilter) fileFilters.elementAt(selectedFilter);

			if (filter == null) {
				return (true);
			}

			// Only the text after the last dot counts: "a.tar.gz" gives "gz"; a name without a dot
			// gives "", which only "*" matches, since the tokenizer never stores empty endings.
			int dotPos = name.lastIndexOf('.');
			String ending = "";

			if (dotPos > -1) {
				ending = name.substring(dotPos + 1);
			}

			Enumeration enm = filter.endings.elements();

			while (enm.hasMoreElements()) {
				String validEnding = (String) enm.nextElement();

				if (validEnding.equals("*") || validEnding.equalsIgnoreCase(ending)) {
					return (true);
				}
			}
		}

		return (false);
	}

	/**
	 * Sets whether several files can be selected.
	 *
	 * @param multiple true to allow multiple selection
	 */
	public void setSelectMultiple(boolean multiple) {
		filePanel.setSelectMultiple(multiple);
	}

	/**
	 * @return whether several files can be selected
	 */
	public boolean isSelectMultiple() {
		return (filePanel.isSelectMultiple());
	}

	/**
	 * Sets whether directories can be selected.
	 *
	 * @param selectDirs true to allow directory selection
	 */
	public void setSelectDirectories(boolean selectDirs) {
		filePanel.setSelectDirs(selectDirs);
	}

	/**
	 * @return whether directories can be selected
	 */
	public boolean isSelectDirectories() {
		return (filePanel.isSelectDirs());
	}

	/**
	 * Adds a file type to the file filter.
	 *
	 * @param displayName
	 * @param ending
	 */
	public void addFileFilter(String displayName, String ending) {
		if ((displayName == null) || (ending == null)) {
			// Null is rejected here because FileFilter would tokenize the ending and accept would
			// show the name.
			throw (new NullPointerException("Name and ending must be non-null"));
		} else {
			// The ending may list several values separated by commas, e.g. "jpg, jpeg".
			fileFilters.addElement(new FileFilter(displayName, ending));
			updateFileTypes();
		}
	}

	/**
	 * @param listener the listener to add
	 */
	public void addFileSelectionListener(FileSelectionListener listener) {
		if (fileSelectionListeners == null) {
			fileSelectionListeners = new Vector(1);
		}

		fileSelectionListeners.addElement(listener);
	}

	/**
	 * @return Returns the fileSelectionListeners.
	 */
	Vector getFileSelectionListeners() {
		return (fileSelectionListeners);
	}

	/**
	 * @param listener the listener to remove
	 */
	public void removeFileSelectionListener(FileSelectionListener listener) {
		// The vector is created only by addFileSelectionListener, so at least one add must come
		// first.
		fileSelectionListeners.removeElement(listener);
	}

	/**
	 * Adds a panel at the given BorderLayout position.
	 *
	 * @param panel      the panel to add
	 * @param constraint "North", "South", "East" or "West"
	 */
	public void addBorderPanel(Panel panel, String constraint) {
		// make sure constraint uses one of the BorderLayout constraints
		if (constraint.equals("East") || constraint.equals("West")) { // add the panel to the main panel
			// East and West go beside the file list inside innerPanel, whose North and South are
			// already taken; North and South go on the dialog outside it; any other constraint is
			// ignored.
			innerPanel.add(panel, constraint);
		} else if (constraint.equals("North") || constraint.equals("South")) { // add the panel to the dialog
			add(panel, constraint);
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#getPreferredSize()
	 */
	public Dimension getPreferredSize() {
		// Fixed at 400x300; getMinimumSize returns the same, and componentResized enforces it.
		return (new Dimension(400, 300));
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#getMinimumSize()
	 */
	public Dimension getMinimumSize() {
		return (getPreferredSize());
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
	 */
	public void componentHidden(ComponentEvent arg0) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
	 */
	public void componentMoved(ComponentEvent arg0) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
	 */
	public void componentShown(ComponentEvent arg0) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
	 */
	public void componentResized(ComponentEvent e) {
		// ensure the new component size isn't less than the minimum size
		Dimension size = getSize();
		Dimension min = getMinimumSize();
		int height = size.height;
		int width = size.width;
		boolean resize = false;

		// Growing back to the minimum fires another resize event, which then finds no shortfall.
		if (size.height < min.height) {
			height = min.height;
			resize = true;
		}

		if (size.width < min.width) {
			width = min.width;
			resize = true;
		}

		// if the size is less than the minimum, set the size
		if (resize) {
			setSize(width, height);
		}

		// redisplay the file list
		filePanel.refresh();
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	public void keyPressed(KeyEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	public void keyTyped(KeyEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	public void keyReleased(KeyEvent e) {
		// if user presses <enter>, open/save the file
		int keyCode = e.getKeyCode();

		// Enter goes through the same checks as the OK button and Escape through cancel; this
		// listener is only registered in SAVE mode.
		if (keyCode == KeyEvent.VK_ENTER) {
			actionPerformed(new ActionEvent(this, 0, okButton.getActionCommand()));
		} else if (keyCode == KeyEvent.VK_ESCAPE) {
			actionPerformed(new ActionEvent(this, 0, "cancel"));
		}
	}

	/**
	 * @return Returns the mode.
	 */
	int getMode() {
		return (mode);
	}

	/**
	 * @param label the new label of the OK button
	 */
	public void setOKButtonLabel(String label) {
		okButton.setLabel(label);
	}

	/**
	 * @param label the new label of the cancel button
	 */
	public void setCancelButtonLabel(String label) {
		cancelButton.setLabel(label);
	}

	/**
	 * @return the label of the OK button
	 */
	public String getOKButtonLabel() {
		return (okButton.getLabel());
	}

	/**
	 * @return the label of the cancel button
	 */
	public String getCancelButtonLabel() {
		return (cancelButton.getLabel());
	}

	/**
	 * A simple class which encapsulates a file file filter.
	 */
	private class FileFilter {
		String name;
		Vector endings;

		/**
		 * Creates a new FileFilter object.
		 *
		 * @param name   the display name
		 * @param ending comma separated list of file endings
		 */
		public FileFilter(String name, String ending) {
			this.name = name;
			endings = new Vector();

			// StringTokenizer skips empty tokens, so "txt,,doc" gives two endings.
			StringTokenizer tokenizer = new StringTokenizer(ending, ",");

			while (tokenizer.hasMoreTokens()) {
				endings.addElement(tokenizer.nextToken().trim());
			}
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
	 */
	public void windowOpened(WindowEvent e) {
		// The first listing is built once the window is open, when the scroll pane has a real
		// height for the row count.
		filePanel.refresh();
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
	 */
	public void windowClosing(WindowEvent e) {
		// Disposing ends the modal show so the caller can read the selection.
		dispose();
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
	 */
	public void windowClosed(WindowEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
	 */
	public void windowIconified(WindowEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
	 */
	public void windowDeiconified(WindowEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
	 */
	public void windowActivated(WindowEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent)
	 */
	public void windowDeactivated(WindowEvent e) {
	}
}
