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
import java.net.URL;

/**
 * A button showing an image loaded from the classpath. A click sends an ActionEvent with the
 * action command to the listeners.
 */
public class ImageButton extends Canvas {
	private Image image;
	private String actionCommand;
	private ActionListener actionListener = null;
	private boolean pressed = false;

	/**
	 * Creates a new ImageButton object.
	 *
	 * @param resource the classpath resource of the image, e.g. "/nrs/util/file/UpFolder.gif"
	 */
	public ImageButton(String resource) {
		URL url = getClass().getResource(resource);

		if (url != null) {
			image = getToolkit().getImage(url);

			// wait for the image so the preferred size is known
			MediaTracker tracker = new MediaTracker(this);
			tracker.addImage(image, 0);

			try {
				tracker.waitForID(0);
			} catch (InterruptedException e) {
			}
		}

		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				pressed = true;
				repaint();
			}

			public void mouseReleased(MouseEvent e) {
				pressed = false;
				repaint();
			}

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
		int width = (image == null) ? 16 : image.getWidth(this);
		int height = (image == null) ? 16 : image.getHeight(this);

		return (new Dimension(width + 4, height + 4));
	}

	public void paint(Graphics g) {
		Dimension d = getSize();

		if (image != null) {
			g.drawImage(image, 2, 2, this);
		}

		g.setColor(getBackground());
		g.draw3DRect(0, 0, d.width - 1, d.height - 1, !pressed);
	}
}
