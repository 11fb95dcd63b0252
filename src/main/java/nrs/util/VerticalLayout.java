package nrs.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays components out in columns: the first column is filled top to bottom, then the next column
 * to the right. As with GridLayout when the rows are set, the number of columns follows from the
 * number of components.
 */
public class VerticalLayout implements LayoutManager {
	private static final int GAP = 10;
	private int rows;

	/**
	 * Creates a new VerticalLayout object.
	 *
	 * @param rows the number of components in each column, at least 1
	 * @param cols the number of columns wanted; ignored, the components decide it
	 */
	public VerticalLayout(int rows, int cols) {
		this.rows = rows;
	}

	private int getRowHeight(Container parent) {
		int height = 0;

		for (int i = 0; i < parent.getComponentCount(); i++) {
			height = Math.max(height, parent.getComponent(i).getPreferredSize().height);
		}

		return (height);
	}

	/**
	 * @return the width of the column that starts at component first
	 */
	private int getColumnWidth(Container parent, int first) {
		int width = 0;

		for (int i = first; (i < first + rows) && (i < parent.getComponentCount()); i++) {
			width = Math.max(width, parent.getComponent(i).getPreferredSize().width);
		}

		return (width);
	}

	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		int count = parent.getComponentCount();
		int rowHeight = getRowHeight(parent);
		int x = insets.left;

		for (int first = 0; first < count; first += rows) {
			int width = getColumnWidth(parent, first);

			for (int i = first; (i < first + rows) && (i < count); i++) {
				parent.getComponent(i).setBounds(x, insets.top + ((i - first) * rowHeight), width, rowHeight);
			}

			x += (width + GAP);
		}
	}

	public Dimension preferredLayoutSize(Container parent) {
		Insets insets = parent.getInsets();
		int count = parent.getComponentCount();
		int width = 0;

		for (int first = 0; first < count; first += rows) {
			width += (getColumnWidth(parent, first) + GAP);
		}

		return (new Dimension(insets.left + width + insets.right, insets.top + (Math.min(rows, count) * getRowHeight(parent)) + insets.bottom));
	}

	public Dimension minimumLayoutSize(Container parent) {
		return (preferredLayoutSize(parent));
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}
}
