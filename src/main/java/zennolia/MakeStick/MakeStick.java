/*
 * Starts the tool either as an applet through init or as an application through main; both show
 * the same panel with two radio choices and a MAKEIT button. MAKEIT opens a DetailPanel for a USB
 * drive, or hands the command from the first program argument to a PostBuilder. The okToDoIt flag
 * is cleared while a request is handled, and it is set again when the handler finishes or when a
 * DetailPanel reports "done" through propertyChange.
 */
package zennolia.MakeStick;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

public class MakeStick extends JApplet implements PropertyChangeListener {
static int aframeWidth = 950;
static int aframeHeight = 700;


private static String titleString = "JumpBuilder 19 August 2008";
private static String postBuildCommand=null;
private JRadioButton postBuildButton;
private JRadioButton usbDriveButton;
private JButton makeitButton;
private String os;
private boolean isWindows;
private boolean okToDoIt;
/**
 * Lets the inner MakeitListener register the outer object as the DetailPanel's listener, since
 * this inside the listener would mean the listener itself.
 */
MakeStick myBurner = this;

/////////////////////////////////////////////
public MakeStick() {
	super();
	okToDoIt = true;
	os = System.getProperty("os.name");
	// A case-sensitive prefix match on the os.name property.
	isWindows = os.startsWith("Windows");
}

///////////// 
public void init() {
	setContentPane(makeContentPane());
}
////////////
private Container makeContentPane() {
	String labelString1 = "Indicate what kind of device you want to make,";
	String labelString2 = "then press the 'MAKEIT' button";
	System.out.println("makeContentPane");
	JPanel topButtonPanel = new JPanel();
	postBuildButton = new JRadioButton("Post Build GCT Application",true);
	// The post-build choice is usable only on Windows and only when main received a command
	// argument; under init the command stays null, so the choice is disabled there.
	if (isWindows && postBuildCommand != null)
		postBuildButton.setEnabled(true);
	else
		postBuildButton.setEnabled(false);
	usbDriveButton = new JRadioButton("Make an USB drive");
	usbDriveButton.setEnabled(true);
	
		// Both radios take the USB button's preferred size, so they line up in the one-column
		// grid.
		Dimension mySize = usbDriveButton.getPreferredSize();
		postBuildButton.setPreferredSize(mySize);
		usbDriveButton.setPreferredSize(mySize);
	ButtonGroup group = new ButtonGroup();
	group.add(postBuildButton);
	group.add(usbDriveButton);
	// Selecting USB through the group deselects the post-build button, even though it was
	// constructed as selected.
	usbDriveButton.setSelected(true);
	postBuildButton.setHorizontalAlignment(SwingConstants.CENTER);
	usbDriveButton.setHorizontalAlignment(SwingConstants.CENTER);
	topButtonPanel.add(postBuildButton);
	topButtonPanel.add(usbDriveButton);
	topButtonPanel.setLayout(new GridLayout(0,1));
	
	makeitButton = new JButton("MAKEIT");
	makeitButton.addActionListener(new MakeitListener());

	JPanel buttonPanel = new JPanel();
	buttonPanel.add(makeitButton);

	
	JPanel bottomPanel = new JPanel();
	bottomPanel.setLayout(new BoxLayout(bottomPanel,BoxLayout.Y_AXIS));
	bottomPanel.add(new JLabel(labelString1,SwingConstants.CENTER));
	bottomPanel.add(new JLabel(labelString2,SwingConstants.CENTER));
	bottomPanel.add(buttonPanel);
	
	JPanel bigPanel = new JPanel();
	bigPanel.setLayout(new GridLayout(0,1));
	bigPanel.add(topButtonPanel);
	bigPanel.add(bottomPanel);
	return bigPanel;
	
} // makeContentPane
////////////

	private class MakeitListener implements ActionListener {
		public void actionPerformed (ActionEvent e) {
			if (okToDoIt) {
				okToDoIt = false;
			if (usbDriveButton.isSelected()) {
			System.out.println("Usb Drive selected");
			DetailPanel details = new DetailPanel(DetailPanel.USB);
			details.addPropertyChangeListener (myBurner);
			} else
			if (postBuildButton.isSelected()) {
				System.out.println("Post build selected");
				PostBuilder postBuilder = new PostBuilder();
				postBuilder.setCommand(postBuildCommand);
				postBuilder.perform();
			}
			else  {
				System.err.println("No button selected");
				System.exit(1);
			}
			// The handler restores the flag itself; the DetailPanel is a separate window, and its
			// constructor returns as soon as the window is shown.
			okToDoIt = true;
		  }	 
		} // actionPerformed
	} // MakeitListener

   public void propertyChange(PropertyChangeEvent pce) {
		okToDoIt = true;
	}
static class WL extends WindowAdapter {
	public void windowClosing (WindowEvent e) {
		System.out.println("Closing window");
		System.exit(0);
	}
} // WL

public static void main(String [] args) {
	if (args.length > 0)
		 postBuildCommand = args[0];
	MakeStick app = new MakeStick();
	JFrame aFrame = new JFrame(titleString);
	// Closing the main window ends the whole program with status 0.
	aFrame.addWindowListener(new WL());
	aFrame.setContentPane(app.makeContentPane());
	aFrame.pack();
	aFrame.setVisible(true);
	
} // main

	
} // MakeStick
