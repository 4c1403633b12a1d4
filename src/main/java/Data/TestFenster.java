/*
 * Shows a debugging window with three side-by-side scrollable text panels titled Stack, Values and
 * History. The constructor builds them and makes the window visible at 400×400 straight away. Each
 * update call replaces all three texts from vectors, one element per line.
 */
package Data;

import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

public class TestFenster extends JFrame {

////////////////////////
// ATTRIBUTES

private JTextArea stack;
private JTextArea values;
private JTextArea history;

////////////////////////
// CONSTRUCTOR

public TestFenster() {
	super("TestFenster");

	// One row of three equal columns, filled left to right in the order the panels are added.
	getContentPane().setLayout(new GridLayout(1,3));

	// stack

	JPanel p = new JPanel(new GridLayout(1,1,0,0));
	p.setBorder(new TitledBorder("Stack"));
	stack = new JTextArea();
	p.add(new JScrollPane(stack));
	getContentPane().add(p);

	// values

	p = new JPanel(new GridLayout(1,1,0,0));
	p.setBorder(new TitledBorder("Values"));
	values = new JTextArea();
	p.add(new JScrollPane(values));
	getContentPane().add(p);

	// history

	p = new JPanel(new GridLayout(1,1,0,0));
	p.setBorder(new TitledBorder("History"));
	history = new JTextArea();
	p.add(new JScrollPane(history));
	getContentPane().add(p);

	setSize(400,400);

	setVisible(true);
}

////////////////////////
// MISC METHODS

public void update(Vector stack, int stackIndex, Vector values, Vector history) {
	String str;

	// STACK

	str = "";
	for (int i=0; i<stack.size(); i++) {
		if (i != 0)
		str = str + "\n";

		// A dashed divider goes above the element at stackIndex. E.g. stackIndex 2 puts it between
		// the second and third lines; an index outside the vector adds no divider.
		if (i == stackIndex)
		str = str + "---------------\n";

		str = str + stack.elementAt(i);

	}
	this.stack.setText(str);

	// VALUES

	str = "";
	for (int i=0; i<values.size(); i++) {
		if (i != 0)
		str = str + "\n";

		str = str + values.elementAt(i);
	}
	this.values.setText(str);

	// HISTORY

	str = "";
	for (int i=0; i<history.size(); i++) {
		if (i != 0)
		str = str + "\n";

		str = str + history.elementAt(i);
	}
	this.history.setText(str);
}

}
