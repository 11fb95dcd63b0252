/*
 * Lays five labels out with VerticalLayout at two rows per column, sizes the panel to its
 * preferred size and checks the positions: columns fill top to bottom, then move right.
 */
package nrs.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Label;
import java.awt.Panel;

import org.junit.jupiter.api.Test;

class VerticalLayoutTest {
	@Test
	void fillsEachColumnTopToBottomThenGoesRight() {
		Panel p = new Panel(new VerticalLayout(2, 0));
		Label[] l = new Label[5];
		for (int i = 0; i < l.length; i++) {
			p.add(l[i] = new Label("label " + i));
		}
		Dimension pref = p.getPreferredSize();
		p.setSize(pref);
		p.doLayout();
		int row = l[0].getPreferredSize().height;
		// Two rows high, since each column holds at most two of the five labels.
		assertEquals(2 * row, pref.height);
		assertEquals(l[0].getX(), l[1].getX());
		assertEquals(l[0].getY() + row, l[1].getY());
		assertEquals(l[0].getY(), l[2].getY());
		// Label 2 starts the second column, to the right of the first column's right edge.
		assertTrue(l[2].getX() > l[0].getX() + l[0].getWidth() - 1);
		assertTrue(l[4].getX() > l[3].getX());
		// The lone label in the third column still fits inside the preferred width.
		assertTrue(l[4].getX() + l[4].getWidth() <= pref.width);
	}
}
