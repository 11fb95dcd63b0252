/*
 * Drives the AWT FileDialog over a temporary folder holding a folder "sub" and the files a.txt,
 * b.TXT and c.doc. Helpers find components depth-first by type and name, send synthetic clicks and
 * key releases, and run steps on the event thread, rethrowing the real failure. Most tests work on
 * a dialog that is never shown; the open test shows it modally on a separate thread and waits for
 * it to close. Tests cover selection with modifiers, save by typed name, folder selection,
 * filters, navigation and making a folder.
 */
package nrs.util.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs under a display (Xvfb): the dialog is an AWT window. */
class FileDialogTest {
	@TempDir
	File dir;

	@BeforeEach
	void files() throws IOException {
		// Endings differ in case, so the filter test can check that matching ignores case.
		new File(dir, "sub").mkdir();
		for (String name : new String[] {"a.txt", "b.TXT", "c.doc"}) {
			new File(dir, name).createNewFile();
		}
	}

	/**
	 * Returns the first match in depth-first order; a null name matches any name. The tests rely
	 * on the file list's labels being named after their files.
	 */
	static <T extends Component> T find(Container c, Class<T> type, String name) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (name == null || name.equals(child.getName()))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void click(Component c, int count, int modifiers) {
		// A click at (1, 1) with the given count and modifiers: count 2 opens a folder, the masks
		// give shift and ctrl selection.
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, modifiers, 1, 1, count, false));
	}

	/** Hands the key to the listeners directly: an unshown window has no focus owner to route it to. */
	static void key(Component c, int code) {
		for (KeyListener l : c.getKeyListeners()) {
			l.keyReleased(new KeyEvent(c, KeyEvent.KEY_RELEASED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
		}
	}

	/** Runs the steps on the event thread, as the dialog's own events run. */
	static void edt(Runnable steps) throws Throwable {
		try {
			EventQueue.invokeAndWait(steps);
		} catch (InvocationTargetException e) {
			// invokeAndWait wraps any exception; throwing its cause lets a failed assertion report
			// as itself.
			throw e.getCause();
		}
	}

	private FileDialog dialog(int mode) {
		FileDialog d = new FileDialog(null, "Test", mode);
		d.setSelectedDirectory(dir);
		return d;
	}

	private File shown(FileDialog d) {
		// The dialog's FileList tells which folder is listed.
		return find(d, FileList.class, null).getDirectory();
	}

	@Test
	void openReturnsTheFileSelectedInTheShownDialog() throws Throwable {
		FileDialog[] shown = new FileDialog[1];
		edt(() -> shown[0] = dialog(FileDialog.OPEN));
		FileDialog d = shown[0];
		// A modal dialog's setVisible(true) blocks until it closes, so it runs on its own thread;
		// the test polls until it shows, then waits 300 ms before sending events.
		Thread modal = new Thread(() -> d.setVisible(true));
		modal.start();
		while (!d.isShowing()) {
			Thread.sleep(50);
		}
		Thread.sleep(300);
		edt(() -> {
			click(find(d, Label.class, "a.txt"), 1, 0);
			// The first Button found is taken as the open button, and its own action command is
			// sent.
			Button open = find(d, Button.class, null);
			open.dispatchEvent(new ActionEvent(open, ActionEvent.ACTION_PERFORMED, open.getActionCommand()));
		});
		// join returns once setVisible does, that is when the dialog has closed, or after 5
		// seconds.
		modal.join(5000);
		assertFalse(d.isShowing());
		assertArrayEquals(new File[] {new File(dir, "a.txt")}, d.getSelectedFiles());
	}

	@Test
	void ctrlAndShiftSelectSeveralFilesAndListenersHear() throws Throwable {
		edt(() -> {
			FileDialog d = dialog(FileDialog.OPEN);
			d.setSelectMultiple(true);
			List<File[]> heard = new ArrayList<>();
			d.addFileSelectionListener(e -> heard.add(e.getFiles()));
			// the files in the order listed, after the folder
			Component[] listed = find(d, Label.class, "a.txt").getParent().getComponents();
			// Shift with no earlier selection selects just that file; shift on the third file then
			// selects the range, three files in all.
			click(listed[1], 1, InputEvent.SHIFT_DOWN_MASK);
			assertEquals(1, d.getSelectedFiles().length);
			click(listed[3], 1, InputEvent.SHIFT_DOWN_MASK);
			assertEquals(3, d.getSelectedFiles().length);
			// Ctrl on the middle file removes it, leaving the first and third, which the last
			// listener event also carries.
			click(listed[2], 1, InputEvent.CTRL_DOWN_MASK);
			File[] two = {new File(dir, listed[1].getName()), new File(dir, listed[3].getName())};
			assertArrayEquals(two, d.getSelectedFiles());
			assertArrayEquals(two, heard.get(heard.size() - 1));
			// The name field shows each selected name in quotes, separated by a space.
			assertEquals("\"" + two[0].getName() + "\" \"" + two[1].getName() + "\"", find(d, TextField.class, null).getText());
		});
	}

	@Test
	void extraComponentsAreShownBelowTheFileControls() throws Throwable {
		edt(() -> {
			Checkbox readOnly = new Checkbox("Read only");
			Label note = new Label("note");
			FileDialog d = new FileDialog(null, "Test", FileDialog.OPEN, new Component[] {readOnly, note});
			// The extra components share one container at the South of the dialog, in the order
			// given; a dialog made without them has nothing there.
			assertEquals(readOnly.getParent(), ((BorderLayout) d.getLayout()).getLayoutComponent("South"));
			assertArrayEquals(new Component[] {readOnly, note}, readOnly.getParent().getComponents());
			assertEquals(null, ((BorderLayout) dialog(FileDialog.OPEN).getLayout()).getLayoutComponent("South"));
		});
	}

	@Test
	void saveGivesTheTypedNameInTheCurrentFolder() throws Throwable {
		edt(() -> {
			FileDialog d = dialog(FileDialog.SAVE);
			TextField name = find(d, TextField.class, null);
			// Enter with an empty name keeps the dialog open; with a name it disposes the dialog
			// and selects that name in the current folder, though no such file exists.
			key(name, KeyEvent.VK_ENTER);
			assertTrue(d.isDisplayable());
			name.setText("out.txt");
			key(name, KeyEvent.VK_ENTER);
			assertFalse(d.isDisplayable());
			assertArrayEquals(new File[] {new File(dir, "out.txt")}, d.getSelectedFiles());
		});
	}

	@Test
	void foldersAreSelectedOnlyWhenAllowed() throws Throwable {
		edt(() -> {
			FileDialog d = dialog(FileDialog.OPEN);
			// A single click on a folder selects nothing until directories are selectable; a
			// double click opens it.
			click(find(d, Label.class, "sub"), 1, 0);
			assertEquals(0, d.getSelectedFiles().length);
			d.setSelectDirectories(true);
			click(find(d, Label.class, "sub"), 1, 0);
			assertArrayEquals(new File[] {new File(dir, "sub")}, d.getSelectedFiles());
			click(find(d, Label.class, "sub"), 2, 0);
			assertEquals(new File(dir, "sub"), shown(d));
		});
	}

	@Test
	void filtersMatchTheLastEndingWithoutCase() throws Throwable {
		edt(() -> {
			FileDialog d = dialog(FileDialog.OPEN);
			// With no filter every name passes. A filter matches its endings without case, lets
			// folders through, and only the last ending counts, so a.txt.gz fails; the list then
			// hides c.doc.
			assertTrue(d.accept(dir, "noending"));
			d.addFileFilter("Text", "txt, text");
			d.setSelectedFileFilter("TEXT");
			assertTrue(d.accept(dir, "b.TXT"));
			assertTrue(d.accept(dir, "sub"));
			assertFalse(d.accept(dir, "c.doc"));
			assertFalse(d.accept(dir, "a.txt.gz"));
			assertEquals(null, find(d, Label.class, "c.doc"));
			assertTrue(find(d, Label.class, "a.txt") != null);
		});
	}

	@Test
	void upAndLookInShowParentFolders() throws Throwable {
		edt(() -> {
			FileDialog d = dialog(FileDialog.OPEN);
			d.setSelectedDirectory(new File(dir, "sub"));
			// The "updir" command shows the parent folder.
			d.actionPerformed(new ActionEvent(d, 0, "updir"));
			assertEquals(dir, shown(d));

			DirectoryList look = find(d, DirectoryList.class, null);
			// The look-in list starts with the root, and the selected entry is the current folder,
			// so one entry above it is the parent.
			assertEquals(File.separator, look.getItem(0));
			int parent = look.getSelectedIndex() - 1;
			look.select(parent);
			d.itemStateChanged(new ItemEvent(look, ItemEvent.ITEM_STATE_CHANGED, look.getItem(parent), ItemEvent.SELECTED));
			assertEquals(dir.getParentFile(), shown(d));

			d.setSelectedDirectory(new File(File.separator));
			// At the root the list has only the root, and "updir" stays there.
			assertEquals(1, look.getItemCount());
			d.actionPerformed(new ActionEvent(d, 0, "updir"));
			assertEquals(new File(File.separator), shown(d));
		});
	}

	@Test
	void aNewFolderIsMadeFromTheEntryLine() throws Throwable {
		edt(() -> {
			FileDialog d = dialog(FileDialog.OPEN);
			// "newdir" adds an entry line; Enter makes and lists the folder and removes the line,
			// Escape removes the line without making "NewDir".
			d.actionPerformed(new ActionEvent(d, 0, "newdir"));
			NewDirEntry entry = find(d, NewDirEntry.class, null);
			entry.setText("made");
			key(entry, KeyEvent.VK_ENTER);
			assertTrue(new File(dir, "made").isDirectory());
			assertTrue(find(d, Label.class, "made") != null);
			assertEquals(null, find(d, NewDirEntry.class, null));

			d.actionPerformed(new ActionEvent(d, 0, "newdir"));
			key(find(d, NewDirEntry.class, null), KeyEvent.VK_ESCAPE);
			assertEquals(null, find(d, NewDirEntry.class, null));
			assertEquals(false, new File(dir, "NewDir").exists());
		});
	}
}
