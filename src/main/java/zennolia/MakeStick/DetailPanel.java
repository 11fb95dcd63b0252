/*
 * Builds the USB-drive form and, on OK, writes configuration files to the system temp directory,
 * then copies them and the chosen executable onto the drive location. The constructor lays out a
 * separate frame. Its OK and Cancel buttons come back to actionPerformed, and the Choose buttons'
 * inner listeners fill the executable, resource name and boot location fields. doMake checks both
 * IP panels, writes myip.txt and m22conf.hdr to the temp directory, then runs deleteFiles,
 * copyFiles, makeM22Conf, copyMyIp and copyLex in that order; makeM22Conf and copyMyIp read the
 * files it just wrote. OK and Cancel both fire a "done" property change and dispose the frame.
 */
package zennolia.MakeStick;

import com.darwinsys.io.FileIO;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The class itself is a JFrame, but the visible window is the separate frame field; the listener
 * registry and the "done" event belong to this object.
 */
class DetailPanel extends JFrame implements ActionListener {
/**
 * Subdirectory of the temp directory: all of its entries are copied to the drive, and it also
 * holds m22conf.bas and the fallback .map and .dat files.
 */
private static final String jumpsrc = "jump";
private static final String m22ConfBaseName = "m22conf.bas";
private final String datExt = ".dat";
private final String lexExt = ".lex";
private String mapExt = ".map";

/**
 * Base name inside the jump directory for the fallback partner files, e.g.
 * tmpdir/jump/sxxxxxa1.map and tmpdir/jump/sxxxxxa1.dat.
 */
private static final String defaultSource = "sxxxxxa1";
/**
 * The only type the constructor builds a form for; any other value shows an error dialog and
 * leaves the frame field null.
 */
public static final int USB = 1;
                    // type --- these are the legal values of this parameter
private String jumpString = "Make USB Drive";
private JTextField lexField;
/**
 * Set by LexListener or by copyLex's own chooser; null means copyLex asks for the executable at
 * copy time.
 */
private String lexFilePath=null;
private String lexFileName;
private JTextField resourceField;
/**
 * Updated by the Choose listeners, but every value written to disk is read from resourceField's
 * text, which the user can still edit afterwards.
 */
public String resourceName;
private String okString = "OK";
private String cancelString = "Cancel";
private PropertyChangeSupport changes;
private JFrame frame;
private IPAddressPanel myIPAddress;
private IPAddressPanel serverIPAddress;
private JTextField bootLocation;
private UsbLocation usbLocation;
private String usbLocationString = " ";
/**
 * Staging directory from java.io.tmpdir: myip.txt and m22conf.hdr are written here, and the jump
 * directory is read from here.
 */
private String tmpdir;
private String fileSeparator;
private final String defaultResourceName = "sxxxxx";
public String defaultBootLocation = "c:/bootp";
public DetailPanel(int type) {
	super();
	String myIPString = "Gbox IP Address";
	String serverIPString = "Server IP Address";
	tmpdir = System.getProperty("java.io.tmpdir");
	fileSeparator = System.getProperty("file.separator");
	// Backs the add and remove listener methods; MakeStick registers here to learn when the form
	// is finished.
	changes = new PropertyChangeSupport(this);
	JPanel panel;
	if (type == USB) {
			//     -----------Top line
		frame = new JFrame("Make USB Drive");
		// WL ignores the closing event, so closing this window fires no "done" event, and the
		// frame's default close behaviour still applies.
		frame.addWindowListener(new WL());
			//     ----------A box layout, containing all the panels
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
		panel.add(new JLabel(jumpString));
			//     -----------Where to put the usb drive
		JPanel usbLocationPanel = new JPanel();
		usbLocationPanel.add(new JLabel("USB Drive Location"));
		usbLocation = new UsbLocation();
		usbLocationPanel.add(usbLocation);
		panel.add(usbLocationPanel);
			//     -----------My IP address
		myIPAddress = new IPAddressPanel(myIPString);
		panel.add(myIPAddress);
			//     -----------Server IP address
		serverIPAddress = new IPAddressPanel(serverIPString);
		panel.add(serverIPAddress);
		
			//     -----------Ok, Cancel buttons
		JButton okButton = new JButton(okString);
		okButton.setActionCommand(okString);
		okButton.addActionListener(this);
		JButton cancelButton = new JButton(cancelString);
		cancelButton.setActionCommand(cancelString);
		cancelButton.addActionListener(this);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

			//     ------------lex file (executable)
		JPanel lexPanel = new JPanel();
		lexPanel.add(new JLabel("Executable file name (.lex)"));
		// Read-only display, filled only when LexListener picks a file whose name ends in .lex.
		lexField = new JTextField("",20); 
		lexField.setEditable(false);
		lexPanel.add(lexField);
		JButton lexButton = new JButton("Choose");
		lexButton.addActionListener(new LexListener());
		lexPanel.add(lexButton);
		panel.add(lexPanel);
			//     -----------resource name
		resourceName = defaultResourceName;
		resourceField = new JTextField(resourceName,8);
		JPanel resourcePanel = new JPanel();
		resourcePanel.add(new JLabel("Resource name"));
		resourcePanel.add(resourceField);
		JButton chooseFileButton = new JButton("Choose");
		chooseFileButton.addActionListener(new ChooseFileListener());
		resourcePanel.add(chooseFileButton);
		panel.add(resourcePanel);
				//     -----------Boot Location
		bootLocation = new JTextField(defaultBootLocation,32);
		JPanel bootPanel = new JPanel();
		bootPanel.add(new JLabel("Boot file location:"));
		bootPanel.add(bootLocation);
		JButton bootChooser = new JButton("Choose");
		bootChooser.addActionListener(new BootChooserListener());
		bootPanel.add(bootChooser);
		panel.add(bootPanel);

			//     -----------The buttons Ok, Cancel
		panel.add(buttonPanel);
			//      -------------Put it all into the frame
		frame.getContentPane().add(panel); 
		frame.pack();
		frame.setVisible(true);
	} 
	else {
		System.err.println("DetailPanel:Invalid type " + type);
		// frame stays null on this path, so there are no OK or Cancel buttons to reach
		// actionPerformed.
		JOptionPane.showMessageDialog(getContentPane(), "Invalid type chosen");
	}

} // constructor
	public void addPropertyChangeListener(PropertyChangeListener l) {
		changes.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		changes.removePropertyChangeListener(l);
	}
	
	
 	/**
 	 * OK runs doMake, which does its own teardown. Cancel fires "done" and disposes without
 	 * writing anything. Any other command ends the program with status 1.
 	 */
 	public void actionPerformed(ActionEvent e) {
 		String actionString = e.getActionCommand();
		if (actionString.equals(okString)) { doMake(); }
		else if (actionString.equals(cancelString)) {
			// Old and new values are both null; PropertyChangeSupport still delivers this event
			// because it only suppresses events whose old and new values are equal and non-null.
			changes.firePropertyChange("done",null,null);
			frame.setVisible(false);
			frame.dispose();
		}
		else {
			System.err.println("DetailPanel:Bad action command=" + actionString);
			System.exit(1);
		}
 	} // actionPerformed

 	class BootChooserListener implements ActionListener {
 		public void actionPerformed(ActionEvent e) {
 			// BootChooser shows its dialog during construction and then reads the selection, so
 			// getText already holds the result; null (nothing chosen) leaves the field unchanged.
 			BootChooser bootChooser = new BootChooser();
 			String file = bootChooser.getText();
 			if (file != null)
 				bootLocation.setText(file);
 			} // actionPerformed
 	} //BootChooserListener

 	
	class ChooseFileListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Reset first, so a cancelled chooser puts the default name back into the field.
			resourceName = defaultResourceName;
			JFileChooser fc = new JFileChooser();
			int retval = fc.showOpenDialog(null);
			if (retval == JFileChooser.APPROVE_OPTION) {
				String resourceFileName = fc.getSelectedFile().getName(); 
				if (resourceFileName.endsWith(lexExt)) {
					// endsWith guarantees that this finds the final suffix, e.g. "app.lex" gives
					// "app", while any other name such as "app.bin" is used whole.
					int extension = resourceFileName.lastIndexOf(lexExt);
					resourceName = resourceFileName.substring(0,extension);
				}
				else
					resourceName = resourceFileName;
		    	
			 }
			resourceField.setText(resourceName);
		} // actionPerformed
	} // ChooseFileListener

////////////////
////////////////
 private void copyFile ( String source, String destination ) {
	 try {
		 // Both catches show the same warning and return normally, so callers carry on with the
		 // next file. FileNotFoundException is an IOException, so it has to be caught first.
		 FileIO.copyFile(source, destination );
	 } catch (FileNotFoundException fnfe) {
		 fnfe.printStackTrace();
		 JOptionPane.showMessageDialog(null,"File "+source+" not copied to "+destination, "Failure to copy file",JOptionPane.WARNING_MESSAGE);
	 }  catch ( IOException ioe ) {
		 ioe.printStackTrace();
		 JOptionPane.showMessageDialog(null,"File "+source+" not copied to "+destination, "Failure to copy file",JOptionPane.WARNING_MESSAGE);

	 } // catch
 } // copyFile
	
 
 private void copyFiles() {
	// Copies each entry of tmpdir/jump into the top of the drive under its own name, e.g.
	// tmpdir/jump/m22conf.bas becomes <drive>/m22conf.bas.
	File jumpdirFile = new File(tmpdir + fileSeparator +jumpsrc);
	File[] list = jumpdirFile.listFiles();
	File dstdir = new File(usbLocation.getText());
	for (int i=0;i<list.length;++i) {
		String dstName = dstdir.getAbsolutePath() + fileSeparator +
		                 list[i].getName();
		String sourceFile = list[i].getAbsolutePath();
		System.out.println("DetailPanel.copyFiles: " + sourceFile + " -> " +dstName);
		copyFile(sourceFile,dstName);
	} // for list
	
 } //copyFiles

 private void copyLex() {
		// If the user cancels this chooser, the method returns before copying any .lex, .map or
		// .dat file.
		if (lexFilePath == null) {
			JFileChooser fc = new JFileChooser();
			fc.setDialogTitle("Choose the Executable to copy");
			int fcval = fc.showOpenDialog(null);
			if (fcval != JFileChooser.APPROVE_OPTION) {
			JOptionPane.showMessageDialog(null,"No executable file chosen"
					+"\n No executable files will be copied to the USB memory stick","No executable file chosen",
					JOptionPane.WARNING_MESSAGE);
			return;
		}
         lexFilePath = fc.getSelectedFile().getAbsolutePath();
		}
		String dstdir = usbLocation.getText();
		// Destination names come from the resource name field, as in myip.txt and m22conf, not
		// from the executable's own name, e.g. "sxxxxx" gives sxxxxx.lex, sxxxxx.map and sxxxxx.dat.
		String dstBase = dstdir+fileSeparator+resourceField.getText();
						// destinations
		String dstLex = dstBase+lexExt;
		// Whatever file was chosen is copied under the .lex name, even one without that suffix;
		// only the choice of .map and .dat sources depends on the suffix.
		copyFile(lexFilePath,dstLex);
		String dstMap = dstBase + mapExt;
		String dstDat = dstBase + datExt;
						// same file in jump dir
                                                // also used if lex file doesn't exist
		String src = tmpdir+fileSeparator+jumpsrc+fileSeparator+
		defaultSource;		// sourcename
		String lexMap,lexDat;
					// Use the .map and .dat files beside the lex file;
					// fall back to the defaults for any that are missing
		if (lexFilePath.endsWith(lexExt)) {
			int extension = lexFilePath.lastIndexOf(lexExt); // Keep dir path
			// This is the full path minus the suffix, e.g. /work/app.lex gives /work/app, so the
			// partner files looked for are /work/app.map and /work/app.dat.
			String lexFileDir = lexFilePath.substring(0, extension);
			lexMap = lexFileDir + mapExt;
			File lexMapFile = new File(lexMap);
			if (!lexMapFile.exists()) { // lex has no 'matching' map file
											// so use default instead
				lexMap = src+mapExt;
			}
			lexDat = lexFileDir + datExt;
			File lexDatFile = new File(lexDat);
			if (!lexDatFile.exists()) // lex has no 'matching' dat file
											// so use default instead
				lexDat = src+datExt;
		} else { // not a lex file
			lexMap = src+mapExt;
			lexDat = src+datExt;
		} // non-lex
		
	System.out.println("DetailPanel.copyLex: "+ lexMap +" -> "+  dstMap );
		copyFile(lexMap,dstMap);
	System.out.println("DetailPanel.copyLex: "+ lexDat +" -> "+  dstDat);
 	copyFile(lexDat,dstDat);
 } // copyLex
 
 
 private void copyMyIp() {
	 // myip.txt was written to the temp directory by doMake just before this runs.
	 String src = tmpdir+fileSeparator+"myip.txt";
	 File dstFile = new File(usbLocation.getText());
	 String dst = dstFile.getAbsolutePath()+fileSeparator+"myip.txt";
	 copyFile(src,dst);
 }

 private void deleteFiles() {
	 String usb = usbLocation.getText();
	 int option = JOptionPane.showConfirmDialog (null, 
			"Caution: About to delete all files from "+usb, "Deleting files",
			JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE);
	 if (option != JOptionPane.OK_OPTION)
		 return;
	 // Only the top-level entries of the drive location are removed; File.delete fails on a
	 // directory that still holds files, and each failure gets its own warning dialog.
	 File [] list = new File(usb).listFiles();
	 // listFiles gives null when the location is not a readable directory, e.g. an empty or
	 // mistyped path.
	 if (list == null)
		 return;
	 for (int i=0;i<list.length;++i) {
		 if (!list[i].delete())
				JOptionPane.showMessageDialog(null,"File "+list[i].getAbsolutePath()
				+" not deleted", "Failure to delete file",JOptionPane.WARNING_MESSAGE);
	 } // for list
}
 private void doMake() {
	 String nl  = "\n";
	// Checked before any octet is read, because the getters return -1 for bad input, and that -1
	// would otherwise be written into both files.
	if (!myIPAddress.isValidAddress()) {
		JOptionPane.showMessageDialog(getContentPane(), "Invalid IP address for GBOX");
		return;
	}
	int m22ip1 = myIPAddress.getIP1();
	int m22ip2 = myIPAddress.getIP2();
	int m22ip3 = myIPAddress.getIP3();
	int m22ip4 = myIPAddress.getIP4();

	if (!serverIPAddress.isValidAddress()) {
		JOptionPane.showMessageDialog(getContentPane(), "Invalid IP address for Server");
		return;
	}
	int srvip1 = serverIPAddress.getIP1();
	int srvip2 = serverIPAddress.getIP2();
	int srvip3 = serverIPAddress.getIP3();
	int srvip4 = serverIPAddress.getIP4();

	try {
		// myip.txt holds the Gbox address and the server address as space-separated numbers, e.g.
		// "10 1 115 0", then the resource name and the boot location, each on its own line.
		PrintWriter outfile = new PrintWriter(new FileOutputStream(tmpdir+fileSeparator+"myip.txt"));
		outfile.print(Integer.toString(m22ip1) + " " + Integer.toString(m22ip2) + " "
							   + Integer.toString(m22ip3) + " "
							   + Integer.toString(m22ip4) + nl);
		outfile.print(Integer.toString(srvip1) + " " + Integer.toString(srvip2) + " "
							   + Integer.toString(srvip3) + " "
							   + Integer.toString(srvip4) + nl);
		outfile.print(resourceField.getText()+nl);
		outfile.print(bootLocation.getText()+nl);
		outfile.close();

		outfile = new PrintWriter (new FileOutputStream(tmpdir+fileSeparator+"m22conf.hdr"));
		outfile.print("export M22IPADDR=" + Integer.toString(m22ip1) + "."
							   + Integer.toString(m22ip2) + "."
							   + Integer.toString(m22ip3) + "."
							   + Integer.toString(m22ip4) + nl);
		outfile.print("export M22NETMASK=255.255.255.0" + nl);
		// println after the explicit newline leaves a blank line after the M22APP line.
		outfile.println("export M22APP=" + resourceField.getText()+nl);
		outfile.close();
		// Cancelling the delete prompt only skips the deletion, and copying still goes ahead.
		// copyFile and makeM22Conf show their errors and return, so a failed copy does not stop
		// the later steps.
		deleteFiles();
		copyFiles();
		makeM22Conf();
		copyMyIp();
		copyLex();
		JOptionPane.showMessageDialog(null,"Completed copying files.\n"
			+"Unmount USB memory stick and remove\n"
			+"Press 'OK' when done.","Copying files complete",JOptionPane.INFORMATION_MESSAGE);
		
		
	} catch ( IOException ioe ) {
		// A failure while writing either temp file skips every copy step, but the "done" event and
		// disposal below still run.
		ioe.printStackTrace();
	}
 	changes.firePropertyChange("done",null,null);
	frame.setVisible(false);
	frame.dispose();



} // doMake

	private void makeM22Conf() {
		String m22HeaderFileName = tmpdir+fileSeparator+"m22conf.hdr";
		// The drive's m22conf is built as this header followed by the jump directory's
		// m22conf.bas.
		String m22BaseFileName = tmpdir+fileSeparator+jumpsrc+fileSeparator+m22ConfBaseName;
		String usbdirname = usbLocation.getText();
		String m22ConfFileName = usbdirname + fileSeparator + "m22conf";
		try {
			BufferedInputStream is = new BufferedInputStream(new FileInputStream(m22HeaderFileName));
			BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(
						m22ConfFileName, true)); // append mode
			FileIO.copyFile(is, os, false);
			is = new BufferedInputStream(new FileInputStream(m22BaseFileName));
			FileIO.copyFile(is, os, true);
		} catch ( FileNotFoundException fnfe) {
				fnfe.printStackTrace();
				JOptionPane.showMessageDialog(null,"File "+m22ConfFileName+" not written", "Failure to copy file",JOptionPane.WARNING_MESSAGE);
		} catch ( IOException ioe ) {
				ioe.printStackTrace();
				JOptionPane.showMessageDialog(null,"File "+m22ConfFileName+" not written", "Failure to copy file",JOptionPane.WARNING_MESSAGE);
		} // catch
				
	} //makeM22Conf
	
	class LexListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			JFileChooser fc = new JFileChooser();
			int fcval = fc.showOpenDialog(null);
			if (fcval == JFileChooser.APPROVE_OPTION) {
				File fcFile = fc.getSelectedFile();
				// The path is kept for copyLex whatever its suffix, but the display field and
				// resource name change only for .lex files, e.g. demo.lex sets the resource name
				// to demo.
				lexFilePath = fcFile.getAbsolutePath();
				String fcFileName = fcFile.getName();
				if (fcFileName.endsWith(lexExt)) {
                    lexField.setText(lexFilePath);
                    int extension = fcFileName.lastIndexOf(lexExt);
                    lexFileName = fcFileName.substring(0, extension);
                            // this also sets the dynamic resource's name
                            // to the lex name. May be overridden later.
                    resourceName = lexFileName;
                    resourceField.setText(resourceName);
				} // if lex file
			} // if fc.approve
		}//actionPerformed
	} // LexListener
	static class WL extends WindowAdapter {
		public void windowClosing (WindowEvent e) {
			// don't do anything
		}
	} // WL

} // class DetailPanel
