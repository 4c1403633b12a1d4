/*
 * Checks that a new TestFenster is visible and that each update rewrites three titled text areas,
 * one line per element, with a dashed line placed in the stack by the integer argument.
 */
package Data;

import static org.junit.Assert.*;

import java.awt.Container;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import org.junit.Test;

public class TestFensterTest {

	/**
	 * Finds the panel at child index i, asserts its border title, and unwraps the text area from
	 * its scroll pane.
	 */
	static JTextArea area(Container pane, int i, String title) {
		JPanel panel = (JPanel) pane.getComponent(i);
		assertEquals(title, ((TitledBorder) panel.getBorder()).getTitle());
		return (JTextArea) ((JScrollPane) panel.getComponent(0)).getViewport().getView();
	}

	@Test
	public void showsStackValuesAndHistory() {
		TestFenster window = new TestFenster();
		try {
			assertTrue(window.isVisible());
			// With 1, the dashed line sits between the first and second stack entries.
			window.update(new Vector(Arrays.asList("E", "plus", "num")), 1, new Vector(Arrays.asList("12", "3")),
					new Vector(Arrays.asList("shift num", "reduce E")));
			Container pane = window.getContentPane();
			assertEquals("E\n---------------\nplus\nnum", area(pane, 0, "Stack").getText());
			assertEquals("12\n3", area(pane, 1, "Values").getText());
			assertEquals("shift num\nreduce E", area(pane, 2, "History").getText());
			// With 0 it precedes the first entry; empty vectors give empty text.
			window.update(new Vector(Arrays.asList("E")), 0, new Vector(), new Vector());
			assertEquals("---------------\nE", area(pane, 0, "Stack").getText());
			assertEquals("", area(pane, 1, "Values").getText());
			// With 1 on a one-entry stack, no dashed line appears.
			window.update(new Vector(Arrays.asList("E")), 1, new Vector(), new Vector());
			assertEquals("E", area(pane, 0, "Stack").getText());
		} finally {
			// Disposing in finally closes the window even when an assertion fails.
			window.dispose();
		}
	}
}
