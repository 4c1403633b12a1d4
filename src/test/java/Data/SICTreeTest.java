/*
 * Checks SICTree: building trees, printing them, reading them back from text and from saved files,
 * and cloning. It also covers blocking and unblocking leaves, inserting and cutting subtrees by
 * name patterns, and adding, setting and resetting attributes. Most tests start from sum(), the
 * tree for 12 + 3.
 */
package Data;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class SICTreeTest {

	/**
	 * Builds the tree for 12 + 3, with each leaf's value stored as its string attribute.
	 */
	static SICTree sum() {
		SICTree tree = SICTree.newNode("E");
		SICTree left = SICTree.newNode("E");
		left.addSonRight(SICTree.newLeaf("num", "12"));
		tree.addSonRight(left);
		tree.addSonRight(SICTree.newLeaf("plus", "+"));
		tree.addSonRight(SICTree.newLeaf("num", "3"));
		return tree;
	}

	@Test
	public void printsBuildsAndClones() {
		SICTree tree = sum();
		tree.setState(7);
		tree.setValueOfAttribute("val", new Integer(15));
		assertEquals("E - val: 15\n  E\n    num - string: 12\n  plus - string: +\n  num - string: 3\n", tree.toString());
		// toString(true, true) puts each node's state in parentheses, 7 for the root and 0 for the
		// others, and here adds (true) after each attribute.
		assertEquals("(7) E - val: 15 (true)\n  (0) E\n    (0) num - string: 12 (true)\n  (0) plus - string: + (true)\n"
				+ "  (0) num - string: 3 (true)\n", tree.toString(true, true));
		assertEquals("E ( E ( num«12» ) plus«+» num«3» )", tree.asTreeString());

		// buildTreeFrom reads the asTreeString form back, and values in « » become string
		// attributes of the leaves.
		SICTree built = SICTree.buildTreeFrom("E ( E ( num«12» ) plus«+» num«3» )");
		assertEquals(tree.asTreeString(), built.asTreeString());
		assertEquals("12", ((SICTree) ((SICTree) built.getSons().elementAt(0)).getSons().elementAt(0)).getValueOfAttribute("string"));
		// Empty parentheses give a node without sons, not a leaf.
		assertTrue(SICTree.buildTreeFrom("A ( )").isNode());
		assertEquals("A ( B ( ) )", ((SICTree) SICTree.buildTreeFrom("A ( B ( ) )").clone()).asTreeString());

		// Changes to the clone leave the original alone; the clone's root has no father, and its
		// sons point to the clone.
		SICTree clone = (SICTree) tree.clone();
		assertEquals(tree.toString(true, true), clone.toString(true, true));
		assertNull(clone.getFather());
		((SICTree) clone.getSons().elementAt(1)).setValueOfAttribute("string", "-");
		clone.setValueOfAttribute("val", null);
		assertEquals("E ( E ( num«12» ) plus«+» num«3» )", tree.asTreeString());
		assertEquals(new Integer(15), tree.getValueOfAttribute("val"));
		assertSame(clone, ((SICTree) clone.getSons().elementAt(0)).getFather());
	}

	@Test
	public void savedTreesLoadBack() throws Exception {
		SICTree tree = sum();
		File plain = Files.createTempFile("tree", ".txt").toFile();
		File indexed = Files.createTempFile("tree", ".txt").toFile();
		tree.save(plain);
		// With true, save writes the indexed form: a Tree section followed by empty ListIndex and
		// VisitList sections.
		tree.save(indexed.getPath(), true);
		String nl = System.getProperty("line.separator");
		assertEquals("Tree:" + nl + tree.asTreeString() + nl + nl + "ListIndex:" + nl + nl + "VisitList:",
				new String(Files.readAllBytes(indexed.toPath()), "ISO-8859-1"));
		// loadTree reads both the plain and the indexed form, by File or by path.
		SICTree[] loaded = { SICTree.loadTree(plain), SICTree.loadTree(plain.getPath()), SICTree.loadTree(indexed) };
		for (int i = 0; i < loaded.length; i++) {
			assertEquals("E ( E ( num«12» ) plus«+» num«3» )", loaded[i].asTreeString());
			assertEquals(tree.toString(), loaded[i].toString());
			assertEquals("+", ((SICTree) loaded[i].getSons().elementAt(1)).getValueOfAttribute("string"));
		}
	}

	@Test
	public void blocksInsertsAndCutsByPattern() {
		SICTree tree = SICTree.newNode("S");
		tree.addSonRight(SICTree.newLeaf("a", null));
		tree.addSonRight(SICTree.newLeaf("a", null));
		tree.addSonRight(SICTree.newLeaf("a", null));
		// Each blockLeftMost blocks the leftmost unblocked a, here the first two, and
		// unblockRightMost reopens the rightmost blocked one, the second; both return false when
		// no leaf has the name.
		assertTrue(tree.blockLeftMost("a"));
		assertTrue(tree.blockLeftMost("a"));
		assertTrue(tree.unblockRightMost("a"));
		assertTrue(((SICTree) tree.getSons().elementAt(0)).isBlocked());
		assertFalse(((SICTree) tree.getSons().elementAt(1)).isBlocked());
		assertFalse(tree.blockLeftMost("b"));
		assertFalse(tree.unblockRightMost("b"));

		// The first name picks the leftmost unblocked leaf of that name, index 1 since index 0 is
		// blocked, and the other names become its sons.
		assertTrue(tree.insertLeftMost(new String[] { "a", "b", "c" }));
		assertEquals("S ( a a ( b c ) a )", tree.asTreeString());
		Vector sons = new Vector();
		sons.addElement(SICTree.newLeaf("c", null));
		SICTree d = SICTree.newNode("d");
		sons.addElement(d);
		// With a Vector, the first tree's name, c, picks the leaf, and the other trees become its
		// sons, so d stays a node without sons.
		assertTrue(tree.insertLeftMost(sons));
		assertEquals("S ( a a ( b c ( d ( ) ) ) a )", tree.asTreeString());
		assertSame(tree.getSons().elementAt(1), ((SICTree) d.getFather()).getFather());
		assertFalse(tree.insertLeftMost(new String[] { "x" }));

		// true gives the node and its sons, false the production of its father; a leaf without
		// sons and a root without a father give null.
		assertEquals(Arrays.asList("a", "b", "c"), Arrays.asList(((SICTree) tree.getSons().elementAt(1)).getProduction2(true)));
		assertEquals(Arrays.asList("S", "a", "a", "a"), Arrays.asList(((SICTree) tree.getSons().elementAt(2)).getProduction2(false)));
		assertNull(((SICTree) tree.getSons().elementAt(0)).getProduction2(true));
		assertNull(tree.getProduction2(false));

		// The pattern is a node name followed by all its son names; a has sons b and c, so a, b
		// does not match. A match removes the sons and returns the node, which is then a leaf.
		assertNull(tree.cutSubtree(new String[] { "a", "b" }));
		assertSame(d, tree.cutSubtree(new String[] { "d" }));
		assertEquals("S ( a a ( b c ( d ) ) a )", tree.asTreeString());
		assertTrue(tree.cutSubtree(new String[] { "c", "d" }).isLeaf());
		assertEquals("S ( a a ( b c ) a )", tree.asTreeString());
	}

	@Test
	public void attributesAreAddedSetAndInitialised() {
		SICTree tree = sum();
		SICTree left = (SICTree) tree.getSons().elementAt(0);
		tree.addAttribute("val");
		// A new attribute starts with state false and no value, and adding it again keeps the
		// value already set.
		assertEquals("false", tree.getStateOfAttribute("val"));
		assertNull(tree.getValueOfAttribute("val"));
		tree.setValueOfAttribute("val", "15");
		tree.addAttribute("val");
		assertEquals("15", tree.getValueOfAttribute("val"));
		tree.setStateOfAttribute("val", "true");
		assertEquals("true", tree.getStateOfAttribute("val"));
		left.setStateOfAttribute("val", "true");
		assertNull(left.getValueOfAttribute("val"));
		left.setValueOfAttribute("val", "12");
		tree.addAttribute("seen", "true", "yes");
		assertEquals(2, tree.getAttributes().length);
		// An attribute the node lacks has a null state.
		assertNull(tree.getStateOfAttribute("none"));

		// initAttributes resets every added attribute in the subtree, sons included, to false with
		// no value, but leaves the string attributes of leaves as they are.
		tree.initAttributes();
		assertEquals("false", tree.getStateOfAttribute("val"));
		assertNull(tree.getValueOfAttribute("seen"));
		assertEquals("false", left.getStateOfAttribute("val"));
		assertNull(left.getValueOfAttribute("val"));
		assertEquals("+", ((SICTree) tree.getSons().elementAt(1)).getValueOfAttribute("string"));

		SICTree root = SICTree.newNode("S");
		root.addSonRight(tree);
		tree.setValueOfAttribute("val", new Integer(7));
		// Called on a new root, the reset reaches tree as its son.
		root.initAttributes();
		assertEquals("false", tree.getStateOfAttribute("val"));
		assertNull(tree.getValueOfAttribute("val"));
	}
}
