package nrs.util.file;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Enumeration;
import java.util.Vector;

import nrs.util.VerticalLayout;

/**
 * Scrollable panel listing the directories and files of the current directory.
 */
class FileList extends Panel implements MouseListener {
    /**
     * Selected labels get this background, and mouseClicked reads the background back to decide
     * whether a label is selected.
     */
    private Color BG_COLOR = new Color(220, 220, 220);
    private Font FILE_FONT = new Font("SansSerif", Font.PLAIN, 12);
    private Font DIR_FONT = new Font("SansSerif", Font.BOLD, 12);
    private FileDialog fileDialog;
    private DirectoryList dirList;
    private TextField fileName;
    private Panel innerPanel;
    private ScrollPane scroll;
    private File currentDir;
    private Vector allFiles = new Vector();
    private Vector selectedFiles = new Vector();
    private boolean selectMultiple = false;
    private boolean selectDirs = false;
    private NewDirEntry newdir = null;

    /**
     * Creates a new FileList object.
     *
     * @param fileDialog the owning dialog, also used as file name filter
     * @param dirList    the directory drop-down to keep in sync
     * @param fileName   the text field showing the selected file names
     */
    public FileList(FileDialog fileDialog, DirectoryList dirList, TextField fileName) {
        this.fileDialog = fileDialog;
        this.dirList = dirList;
        this.fileName = fileName;
        setBackground(Color.white);
        currentDir = new File(System.getProperty("user.home"));
        // Only the directory list is updated here; the file listing waits for refresh, since
        // updateFileList needs scroll and calls back into the dialog, whose filePanel isn't
        // assigned yet.
        dirList.setDirectory(currentDir);

        innerPanel = new Panel();
        scroll = new ScrollPane();
        scroll.add(innerPanel);
        setLayout(new BorderLayout());
        add(scroll, "Center");
    }

    /**
     * Shows the given directory.
     *
     * @param dir the directory to show
     *
     * @throws FileNotFoundException if dir doesn't exist or isn't a directory
     */
    void setDirectory(File dir) throws FileNotFoundException {
        // make sure it is valid
        if (dir.exists() && dir.isDirectory()) {
            // update the list of possible directories and select the correct root
            currentDir = dir;
            dirList.setDirectory(currentDir);

            // update the file list
            updateFileList();
        } else {
            throw new FileNotFoundException(dir.getPath() + " doesn't exist");
        }
    }

    /**
     * Shows the directory of the given file and selects the file.
     *
     * @param file the file to select
     *
     * @throws FileNotFoundException if the file doesn't exist
     */
    void setFile(File file) throws FileNotFoundException {
        // make sure the file exists
        if (file.exists()) {
            currentDir = new File(file.getParent());

            // update the list of possible directories and select the correct root
            dirList.setDirectory(currentDir);

            // update the file list
            updateFileList();

            // select the correct file
            selectedFiles = new Vector(1);

            Enumeration enm = allFiles.elements();

            while (enm.hasMoreElements()) {
                Label filelabel = (Label) enm.nextElement();

                if (filelabel.getName().equals(file.getName())) {
                    filelabel.setBackground(BG_COLOR);
                    selectedFiles.addElement(filelabel);
                }
            }
        } else {
            throw new FileNotFoundException(file.getPath() + " doesn't exist");
        }
    }

    /**
     * @return the labels of the selected files
     */
    Vector getSelectedFiles() {
        return (selectedFiles);
    }

    /**
     * @return the current directory
     */
    public File getDirectory() {
        return (currentDir);
    }

    /**
     * Clears the selection.
     */
    void removeSelectedFiles() {
        selectedFiles = new Vector();
    }

    /**
     * Shows an entry line for naming a new directory.
     */
    void addNewDir() {
        // Only one entry line exists at a time; repeated calls do nothing until it is removed.
        if (newdir == null) {
            newdir = new NewDirEntry("NewDir", this);
            innerPanel.add(newdir);

            // make sure the new directory text entry line is visible
            Dimension innerSize = innerPanel.getSize();

            // The entry line is appended last, so scrolling to the far corner brings it into view.
            scroll.setScrollPosition(innerSize.width, innerSize.height);

            // show the entry line
            newdir.selectAll();
            newdir.requestFocus();
            scroll.validate();
        }
    }

    /**
     * Creates the named directory in the current directory.
     *
     * @param dirName the name of the new directory
     */
    void addNewDir(String dirName) {
        File f = new File(currentDir, dirName);

        // The result of mkdir is ignored; either way the entry line goes away and the list is
        // rebuilt.
        f.mkdir();
        removeNewDir();
    }

    /**
     * Removes the new directory entry line and refreshes the list.
     */
    void removeNewDir() {
        innerPanel.remove(newdir);
        // Clearing the field lets addNewDir show a new entry line later.
        newdir = null;
        updateFileList();
    }

    private void addFileElements(Vector fileElements, Font f) {
        Enumeration enm = fileElements.elements();

        while (enm.hasMoreElements()) {
            String name = (String) enm.nextElement();

            Label l = new Label(name);

            // The label name holds the bare file name, which setFile and updateFileNames read
            // back.
            l.setName(name);
            l.setFont(f);
            l.addMouseListener(this);
            innerPanel.add(l);
            // allFiles keeps display order, directories first and then files, and shift ranges use
            // these indices.
            allFiles.addElement(l);
        }
    }

    /**
     * Rebuilds the file list.
     */
    void refresh() {
        updateFileList();
    }

    private void updateFileList() {
        System.out.println("updateFileList");
        allFiles.removeAllElements();
        selectedFiles.removeAllElements();

        // retrieve the names of all the files in the selected directory
        String[] files = currentDir.list(fileDialog);

        // the directory may not be readable
        if (files == null) {
            files = new String[0];
        }

        // sort directories vs. files
        Vector dirsList = new Vector();
        Vector filesList = new Vector();

        for (int i = 0; i < files.length; i++) {
            File curFile = new File(currentDir, files[i]);

            if (curFile.isDirectory()) {
                dirsList.addElement(files[i]);
            } else {
                filesList.addElement(files[i]);
            }
        }

        // compute the layout for the file panel
        Dimension d = scroll.getSize();
        FontMetrics fm = getToolkit().getFontMetrics(DIR_FONT);
        // Before the first layout the scroll pane has zero height, so 200 pixels is assumed; with
        // a 15-pixel font height that gives 200 / 25 = 8 rows.
        int height = (d.height == 0) ? 200 : d.height;
        int rows = height / (fm.getHeight() + 10);

        if (rows == 0) {
            // A view shorter than one row would give zero rows, so 6 is used instead.
            rows = 6;
        }

        // Rounded up: 20 entries over 8 rows give 3.
        int cols = (files.length + rows - 1) / rows;

        // place the labels in the proper positions
        innerPanel.setLayout(new VerticalLayout(rows, cols));
        innerPanel.removeAll();

        // add labels for the files
        addFileElements(dirsList, DIR_FONT);
        addFileElements(filesList, FILE_FONT);
        validate();

        // rescroll to the top of the list
        scroll.setScrollPosition(0, 0);
        // Any typed save name is cleared along with the selection.
        fileName.setText(null);

        // finally fire events
        fileDialog.notifyFileSelectionListeners();
    }

    private void deselectFiles() {
        Enumeration enm = selectedFiles.elements();

        while (enm.hasMoreElements()) {
            Label filelabel = (Label) enm.nextElement();

            filelabel.setBackground(Color.white);
        }

        // A new vector is assigned instead of clearing the old one, so a vector returned earlier
        // by getSelectedFiles keeps its contents.
        selectedFiles = new Vector();
    }

    private void updateFileNames() {
        System.out.println("updateFileNames");

        // One selection shows the bare name; several are each quoted and separated by spaces, e.g.
        // "a.txt" "b.txt".
        if (selectedFiles.size() == 1) {
            Label l = (Label) selectedFiles.elementAt(0);
            fileName.setText(l.getName());
        } else if (selectedFiles.size() > 1) {
            StringBuffer sb = new StringBuffer();
            Enumeration enm = selectedFiles.elements();

            while (enm.hasMoreElements()) {
                sb.append("\"");

                Label l = (Label) enm.nextElement();

                sb.append(l.getName());
                sb.append("\" ");
            }

            // remove the last space
            sb.setLength(sb.length() - 1);

            fileName.setText(sb.toString());
        }

        // fire file selection event
        fileDialog.notifyFileSelectionListeners();
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    public void mouseClicked(MouseEvent e) {
        Label filelabel = (Label) e.getSource();
        File file = new File(getDirectory(), filelabel.getText());

        // do we need to tell the file dialog to open the file we double clicked on
        if (e.getClickCount() >= 2) {
            if (file.isDirectory()) {
                try {
                    setDirectory(file);
                } catch (FileNotFoundException e1) {
                }

                return;
            } else if (fileDialog.getMode() == FileDialog.OPEN) {
                deselectFiles();
                filelabel.setBackground(BG_COLOR);
                selectedFiles.addElement(filelabel);
                updateFileNames();
                fileDialog.actionPerformed(new ActionEvent(this, 0, "open"));
            }
        }

        // if we don't allow directory selection, just return
        if (!selectDirs && file.isDirectory()) {
            return;
        }

        // determine if multiple files can be selected
        if (!selectMultiple) {
            // selected file log needs to be cleared first
            deselectFiles();
            filelabel.setBackground(BG_COLOR);
            selectedFiles.addElement(filelabel);

            // file name text field needs to be updated
            updateFileNames();
        } else {
            // see if ctrl was down and select multiples
            if (e.isControlDown()) {
                // if this file was already selected, deselect it
                if (filelabel.getBackground().equals(BG_COLOR)) {
                    filelabel.setBackground(Color.white);
                    selectedFiles.removeElement(filelabel);
                } else {
                    filelabel.setBackground(BG_COLOR);
                    selectedFiles.addElement(filelabel);
                }
            }

            // now see if shift was down and we need to select a range
            // with nothing selected yet, a shift-click selects like a plain click
            else if (e.isShiftDown() && !selectedFiles.isEmpty()) {
                // get the index of the label just selected
                int start = allFiles.indexOf(filelabel);

                // get the index of the last label selected
                Label lastSelected = (Label) selectedFiles.elementAt(selectedFiles.size() - 1);
                int end = allFiles.indexOf(lastSelected);

                // if the last selected one isn't listed or is the same, then just return
                if ((end == -1) || (end == start)) {
                    return;
                }

                // if last index is less, then swap them
                if (end < start) {
                    int tmp = end;

                    end = start;
                    start = tmp;
                }

                // now we can start selecting
                for (int i = start; i <= end; i++) {
                    Label l = (Label) allFiles.elementAt(i);

                    l.setBackground(BG_COLOR);

                    // Labels already in the range are not added a second time.
                    if (!selectedFiles.contains(l)) {
                        selectedFiles.addElement(l);
                    }
                }
            } else {
                // A plain click with multiple selection enabled replaces the whole selection.
                deselectFiles();
                filelabel.setBackground(BG_COLOR);
                selectedFiles.addElement(filelabel);
            }

            // file name text field needs to be updated
            updateFileNames();
        }
    }

    /**
     * @param selectMultiple true to allow multiple selection
     */
    void setSelectMultiple(boolean selectMultiple) {
        this.selectMultiple = selectMultiple;
    }

    /**
     * @return whether several files can be selected
     */
    boolean isSelectMultiple() {
        return (selectMultiple);
    }

    /**
     * @param selectDirs true to allow directory selection
     */
    void setSelectDirs(boolean selectDirs) {
        this.selectDirs = selectDirs;
    }

    /**
     * @return whether directories can be selected
     */
    boolean isSelectDirs() {
        return (selectDirs);
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
     */
    public void mouseEntered(MouseEvent e) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
     */
    public void mouseExited(MouseEvent e) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    public void mousePressed(MouseEvent e) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    public void mouseReleased(MouseEvent e) {
    }
}
