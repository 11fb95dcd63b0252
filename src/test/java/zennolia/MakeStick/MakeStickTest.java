/*
 * Drives the MakeStick Swing application end to end under a display. Before each test a temporary
 * folder receives the jump stub files from stubs/jump and java.io.tmpdir points at it, next to an
 * empty usb folder; the property is restored afterwards. Helpers collect components recursively,
 * find buttons by text, wait for a showing window holding a given component, and answer message
 * dialogs, JFileChooser and FileDialog choosers. Buttons that open modal dialogs are pressed with
 * invokeLater, so the test thread can find and answer the dialog while the event thread waits in
 * it.
 */
package zennolia.MakeStick;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import nrs.util.file.FileDialog;

/** Runs under a display (Xvfb); modal dialogs are answered by finding them and pressing their buttons. */
@Timeout(60)
class MakeStickTest {
	@TempDir
	Path tmp;
	private File tmpdir;
	private File usb;
	private String oldTmpdir;

	@BeforeEach
	void jumpInTempDir() throws IOException {
		tmpdir = Files.createDirectory(tmp.resolve("tmpdir")).toFile();
		usb = Files.createDirectory(tmp.resolve("usb")).toFile();
		Files.createDirectory(tmpdir.toPath().resolve("jump"));
		// The application reads its jump files from java.io.tmpdir/jump, as the expected drive
		// contents are built from the copies here.
		for (File f : new File("stubs/jump").listFiles()) {
			Files.copy(f.toPath(), tmpdir.toPath().resolve("jump").resolve(f.getName()));
		}
		// setProperty returns the old value, kept for the restore after the test.
		oldTmpdir = System.setProperty("java.io.tmpdir", tmpdir.getPath());
	}

	@AfterEach
	void restoreTempDir() {
		System.setProperty("java.io.tmpdir", oldTmpdir);
	}

	static void edt(Runnable steps) throws Throwable {
		try {
			EventQueue.invokeAndWait(steps);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/**
	 * Depth-first in component order, nested matches included; the tests' index choices, such as
	 * the last three text fields, depend on this order.
	 */
	static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(all((Container) child, type));
			}
		}
		return found;
	}

	static <T extends AbstractButton> T button(Container c, Class<T> type, String text) {
		// get throws when no button has that text, failing the test.
		return all(c, type).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	/** Waits for a showing window that holds a component of the given type (or is of it). */
	static Window showing(Class<? extends Component> type) throws InterruptedException {
		// Polls every 50 ms up to 200 times, about ten seconds, then fails; a found window gets
		// 300 ms more before use.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && (type.isInstance(w) || !all(w, type).isEmpty())) {
					Thread.sleep(300);
					return w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no window with " + type.getSimpleName());
	}

	/** Presses a button of the message or confirmation shown, and returns its message. */
	static String answer(String buttonText) throws Throwable {
		Window w = showing(JOptionPane.class);
		// The message is read before the press, since the press closes the dialog.
		String message = String.valueOf(all(w, JOptionPane.class).get(0).getMessage());
		edt(() -> button(w, JButton.class, buttonText).doClick());
		return message;
	}

	static void choose(File file) throws Throwable {
		Window w = showing(JFileChooser.class);
		edt(() -> {
			JFileChooser fc = all(w, JFileChooser.class).get(0);
			// Selecting then approving acts as pressing the approve button.
			fc.setSelectedFile(file);
			fc.approveSelection();
		});
	}

	/** Answers the boot chooser: picks the folder, or cancels when it is null. */
	static void chooseFolder(File folder) throws Throwable {
		FileDialog d = (FileDialog) showing(FileDialog.class);
		edt(() -> {
			if (folder != null) {
				d.setSelectedFile(folder);
			}
			// "open" takes the selected folder, "cancel" closes with no choice.
			d.actionPerformed(new ActionEvent(d, 0, folder == null ? "cancel" : "open"));
		});
	}

	static void press(AbstractButton b) {
		// invokeAndWait would block the test thread until the modal dialog closed, and nothing
		// could answer it.
		EventQueue.invokeLater(b::doClick);
	}

	static JFrame detailFrame() throws InterruptedException {
		return (JFrame) showing(IPAddressPanel.class);
	}

	/** The DetailPanel that MAKEIT made last: it is a frame of its own that is never shown. */
	static DetailPanel lastDetailPanel() {
		DetailPanel last = null;
		// Frames are scanned in the order getFrames returns them, and the last DetailPanel wins.
		for (Frame f : Frame.getFrames()) {
			if (f instanceof DetailPanel) {
				last = (DetailPanel) f;
			}
		}
		return last;
	}

	static void setAddress(IPAddressPanel panel, String... parts) {
		List<JTextField> fields = all(panel, JTextField.class);
		// The panel's first four text fields are taken as the four parts of the address.
		for (int i = 0; i < 4; i++) {
			fields.get(i).setText(parts[i]);
		}
	}

	private JButton makeit() throws Throwable {
		MakeStick app = new MakeStick();
		// init runs on the event thread; the MAKEIT button is taken from the content pane.
		edt(app::init);
		return button(app.getContentPane(), JButton.class, "MAKEIT");
	}

	@Test
	void mainWindowOffersUsbByDefault() throws Throwable {
		// The main window is found by its radio buttons; the drive option must be selected and the
		// post-build option disabled.
		edt(() -> MakeStick.main(new String[] {"stubs/postbuild"}));
		JFrame main = (JFrame) showing(JRadioButton.class);
		edt(() -> {
			assertTrue(main.getTitle().startsWith("JumpBuilder"));
			assertTrue(button(main, JRadioButton.class, "Make an USB drive").isSelected());
			assertFalse(button(main, JRadioButton.class, "Post Build GCT Application").isEnabled());
			assertNotNull(button(main, JButton.class, "MAKEIT"));
			main.dispose();
		});
	}

	@Test
	void makeItWritesTheDrive() throws Throwable {
		// old.txt must be gone afterwards, since the drive is emptied before writing.
		Files.writeString(usb.toPath().resolve("old.txt"), "old");
		File work = Files.createDirectory(tmp.resolve("work")).toFile();
		File lex = new File(work, "prog.lex");
		Files.writeString(lex.toPath(), "executable");
		// The map beside prog.lex is copied as demo.map; with no prog.dat, demo.dat comes from the
		// jump stub.
		Files.writeString(work.toPath().resolve("prog.map"), "its own map");

		press(makeit());
		JFrame frame = detailFrame();
		// The first Choose button picks the executable and the third the boot folder; the last
		// three text fields hold the executable, resource name and boot location.
		List<JButton> choose = all(frame, JButton.class).stream().filter(b -> b.getText().equals("Choose")).toList();
		List<JTextField> fields = all(frame, JTextField.class);
		JTextField lexField = fields.get(fields.size() - 3);
		JTextField resourceField = fields.get(fields.size() - 2);
		JTextField bootLocation = fields.get(fields.size() - 1);

		press(choose.get(0));
		choose(lex);
		press(choose.get(2));
		// Cancelling the boot chooser leaves the default "c:/bootp".
		chooseFolder(null);
		edt(() -> assertEquals("c:/bootp", bootLocation.getText()));
		press(choose.get(2));
		chooseFolder(work);
		edt(() -> {
			assertEquals(lex.getPath(), lexField.getText());
			// The resource name is the executable's name without ".lex", until it is replaced by
			// "demo".
			assertEquals("prog", resourceField.getText());
			assertEquals(work.getPath(), bootLocation.getText());
			resourceField.setText("demo");
			all(frame, UsbLocation.class).get(0).setText(usb.getPath());
			List<IPAddressPanel> ip = all(frame, IPAddressPanel.class);
			// The first address panel is the GBOX, the second the server, as the error messages
			// name them.
			setAddress(ip.get(0), "192", "168", "1", "20");
			setAddress(ip.get(1), "192", "168", "1", "2");
		});

		press(button(frame, JButton.class, "OK"));
		// Two dialogs follow in turn: the warning that the drive will be emptied, then the
		// completion message.
		assertTrue(answer("OK").startsWith("Caution: About to delete all files from " + usb.getPath()));
		assertTrue(answer("OK").startsWith("Completed copying files."));
		edt(() -> assertFalse(frame.isDisplayable()));

		// Exactly these files remain on the drive, old.txt included among none.
		assertEquals(new TreeSet<>(Arrays.asList("m22conf.bas", "sxxxxxa1.map", "sxxxxxa1.dat", "m22conf", "myip.txt",
				"demo.lex", "demo.map", "demo.dat")), new TreeSet<>(Arrays.asList(usb.list())));
		String jump = tmpdir.getPath() + "/jump/";
		// m22conf is three export lines with the GBOX address, a fixed netmask and the resource
		// name, a blank line, then the contents of the stub m22conf.bas.
		assertEquals("export M22IPADDR=192.168.1.20\nexport M22NETMASK=255.255.255.0\nexport M22APP=demo\n\n"
				+ Files.readString(Path.of(jump + "m22conf.bas")), read("m22conf"));
		// myip.txt holds both addresses with spaces between parts, the resource name and the boot
		// location, one per line.
		assertEquals("192 168 1 20\n192 168 1 2\ndemo\n" + work.getPath() + "\n", read("myip.txt"));
		assertEquals("executable", read("demo.lex"));
		assertEquals("its own map", read("demo.map"));
		assertEquals(Files.readString(Path.of(jump + "sxxxxxa1.dat")), read("demo.dat"));
	}

	private String read(String name) throws IOException {
		return Files.readString(usb.toPath().resolve(name));
	}

	@Test
	void badAddressesAreRefusedAndCancelReportsDone() throws Throwable {
		JButton makeit = makeit();
		press(makeit);
		JFrame frame = detailFrame();
		List<String> events = new ArrayList<>();
		// Watches property changes of the frame made last; cancelling must fire only "done".
		lastDetailPanel().addPropertyChangeListener(e -> events.add(e.getPropertyName()));
		List<IPAddressPanel> ip = all(frame, IPAddressPanel.class);
		edt(() -> {
			all(frame, UsbLocation.class).get(0).setText(usb.getPath());
			// A part of 300 gets the GBOX address refused with a message.
			setAddress(ip.get(0), "10", "300", "1", "1");
		});
		press(button(frame, JButton.class, "OK"));
		assertEquals("Invalid IP address for GBOX", answer("OK"));
		edt(() -> {
			setAddress(ip.get(0), "10", "1", "1", "1");
			// A non-numeric part gets the server address refused.
			setAddress(ip.get(1), "10", "1", "x", "1");
		});
		press(button(frame, JButton.class, "OK"));
		assertEquals("Invalid IP address for Server", answer("OK"));
		// Refused addresses leave both the drive and myip.txt in the temporary folder untouched.
		assertEquals(0, usb.list().length);
		assertFalse(new File(tmpdir, "myip.txt").exists());

		edt(() -> button(frame, JButton.class, "Cancel").doClick());
		assertEquals(List.of("done"), events);
		assertFalse(frame.isDisplayable());
		// After cancel, MAKEIT opens a new frame rather than the disposed one.
		press(makeit);
		JFrame again = detailFrame();
		assertTrue(again != frame);
		edt(again::dispose);
	}

	@Test
	void postBuildRunsTheCommandWithTheChosenParts() throws Throwable {
		File work = Files.createDirectory(tmp.resolve("work")).toFile();
		File eumIni = new File(work, "EUM_Ini_ABC.h");
		File other = new File(work, "EUM_Ini_ABC.txt");
		File project = new File(work, "Alpha");
		eumIni.createNewFile();
		other.createNewFile();
		project.mkdir();
		PostBuilder pb = new PostBuilder();
		edt(() -> {
			// a bare name: the EUM_Ini chooser then starts in the working directory
			pb.setCommand("postbuild");
			pb.perform();
		});
		List<JButton> choose = all(pb, JButton.class).stream().filter(b -> b.getText().equals("Choose")).toList();
		List<JTextField> fields = all(pb, JTextField.class);

		press(choose.get(0));
		choose(other);
		// The chosen file must have the EUM_Ini form ending in ".h"; another file only brings this
		// message.
		assertEquals("Not a valid 'EUM_Inixxxx.h file:EUM_Ini_ABC.txt", answer("OK"));
		press(choose.get(0));
		choose(eumIni);
		List<Throwable> thrown = new ArrayList<>();
		// The click is wrapped so anything thrown on the event thread when the chooser is
		// cancelled is caught and checked to be empty.
		EventQueue.invokeLater(() -> {
			try {
				choose.get(1).doClick();
			} catch (Throwable e) {
				thrown.add(e);
			}
		});
		chooseFolder(null);
		edt(() -> {
			assertEquals(List.of(), thrown);
			// After a cancelled choice the second field holds two spaces and the third one space.
			assertEquals("  ", fields.get(1).getText());
			assertEquals(" ", fields.get(2).getText());
		});
		press(choose.get(1));
		chooseFolder(project);

		// a command that writes more to stderr than a pipe holds before it ends
		File command = new File(work, "noisy");
		Files.writeString(command.toPath(), "#!/bin/sh\nhead -c 200000 /dev/zero >&2\nexec " + new File("stubs/postbuild").getAbsolutePath() + " \"$@\"\n");
		// The script needs execute permission to be run as the command; it ends by running the
		// stub with the same arguments.
		command.setExecutable(true);
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			edt(() -> {
				pb.setCommand(command.getPath());
				// The first field shows the part of the chosen file name after "EUM_Ini", the
				// third the chosen project folder's name.
				assertEquals("_ABC", fields.get(0).getText());
				assertEquals("Alpha", fields.get(2).getText());
				button(pb, JButton.class, "Post-Build").doClick();
			});
		} finally {
			System.setOut(out);
		}
		// The stub prints its arguments, so three arguments must reach it: _ABC, Alpha and Alpha;
		// the output is the failure message.
		assertTrue(buf.toString().contains("argument 1: _ABC\nargument 2: Alpha\nargument 3: Alpha\n"), buf.toString());
		// After the run the post-build window is disposed.
		assertFalse(pb.isDisplayable());
	}
}
