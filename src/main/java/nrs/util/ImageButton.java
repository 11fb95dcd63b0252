package nrs.util;

import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A button showing an image loaded from the classpath. A click sends an ActionEvent with the
 * action command to the listeners.
 */
public class ImageButton extends Canvas {
	private Image image;
	private String actionCommand;
	private ActionListener actionListener = null;

	/**
	 * Creates a new ImageButton object.
	 *
	 * @param resource the classpath resource of the image, e.g. "/nrs/util/file/UpFolder.gif"
	 */
	public ImageButton(String resource) {
		image = getToolkit().getImage(getClass().getResource(resource));

		// wait for the image so the preferred size is known
		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(image, 0);

		try {
			tracker.waitForID(0);
		} catch (InterruptedException e) {
		}

		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (actionListener != null) {
					actionListener.actionPerformed(new ActionEvent(ImageButton.this, ActionEvent.ACTION_PERFORMED, actionCommand));
				}
			}
		});
	}

	public void setActionCommand(String command) {
		actionCommand = command;
	}

	public void addActionListener(ActionListener l) {
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}

	public Dimension getPreferredSize() {
		// the image plus a two pixel border on every side
		return (new Dimension(image.getWidth(this) + 4, image.getHeight(this) + 4));
	}

	public void paint(Graphics g) {
		Dimension d = getSize();

		g.drawImage(image, 2, 2, this);
		g.setColor(getBackground());
		g.draw3DRect(0, 0, d.width - 1, d.height - 1, true);
	}
}
