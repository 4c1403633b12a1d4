/*
 * Checks both attribute evaluators, the parallel EvaluatorParallel and the stack-ordered
 * EvaluatorJourdan, on trees read from printed outlines. Sum and SumJourdan hold the same
 * attribute code, so both must end in the same DONE string. states prints each node's address and
 * attributes in preorder, and most tests compare against it. The tests cover whole runs, single
 * steps, evaluation by address, undo with back, reset, cloning, cycles and hand mode.
 */
package Data;

import static org.junit.Assert.*;

import org.junit.Test;

public class EvaluatorTest {

	/** The outline SICTree.toString prints for 12 + 3 from scanner output. */
	static final String OUTLINE = "E\n  E\n    num - string: \"12\"\n  plus - string: \"+\"\n  num - string: \"3\"\n";

	/** Plays a generated evaluator: E.val up, the sum; num.factor down, always 1. */
	static class Sum extends EvaluatorParallel {
		/**
		 * With cyclic set, E E plus num also waits on E1.val, the very attribute it computes, so
		 * that rule can never fire and the run ends in cycle.
		 */
		boolean cyclic;

		protected void addAttributes() {
			addAttribute("val", "0");
			addAttribute("factor", "1");
		}

		protected void insertAttributes() {
			insertAttribute(tree, "E", "val");
			insertAttribute(tree, "num", "factor");
		}

		/**
		 * num.factor is computed top-down with no inputs, so it is always possible; each E waits
		 * for the factor of its own num leaf.
		 */
		protected boolean checkIfPossible(String attribute) {
			if (attribute.equals("num.factor"))
				return true;
			if (activeRule.equals("E num"))
				return check("num.factor");
			return check("E2.val") && check("num.factor") && (!cyclic || check("E1.val"));
		}

		protected void calculate(String attribute) {
			if (attribute.equals("num.factor"))
				set(attribute, new Integer(1));
			else if (activeRule.equals("E num"))
				set(attribute, num(get("num.factor"), get("num.string")));
			else
				set(attribute, new Integer(((Integer) get("E2.val")).intValue() + num(get("num.factor"), get("num.string")).intValue()));
		}
	}

	/**
	 * Multiplies the factor by the parsed string; with the factor always 1, the result is the
	 * number itself.
	 */
	static Integer num(Object factor, Object string) {
		return new Integer(((Integer) factor).intValue() * Integer.parseInt((String) string));
	}

	/**
	 * Preorder walk: for OUTLINE it gives the five node strings that DONE lists, root first and
	 * then 0.0, 0.0.0, 0.1 and 0.2.
	 */
	static String states(EvaluatorTree tree) {
		String out = tree.getAddress() + tree.getAttributes() + " ";
		for (int i = 0; i < tree.getNumberOfSons(); i++)
			out += states(tree.getSon(i));
		return out;
	}

	/** The same attribute code on the stack-ordered evaluator. */
	static class SumJourdan extends EvaluatorJourdan {
		boolean cyclic;

		protected void addAttributes() {
			addAttribute("val", "0");
			addAttribute("factor", "1");
		}

		protected void insertAttributes() {
			insertAttribute(tree, "E", "val");
			insertAttribute(tree, "num", "factor");
		}

		protected boolean checkIfPossible(String attribute) {
			if (attribute.equals("num.factor"))
				return true;
			if (activeRule.equals("E num"))
				return check("num.factor");
			return check("E2.val") && check("num.factor") && (!cyclic || check("E1.val"));
		}

		protected void calculate(String attribute) {
			if (attribute.equals("num.factor"))
				set(attribute, new Integer(1));
			else if (activeRule.equals("E num"))
				set(attribute, num(get("num.factor"), get("num.string")));
			else
				set(attribute, new Integer(((Integer) get("E2.val")).intValue() + num(get("num.factor"), get("num.string")).intValue()));
		}
	}

	/** S.len up, the length of w.string. */
	static class Length extends EvaluatorJourdan {
		protected void addAttributes() {
			addAttribute("len", "0");
		}

		protected void insertAttributes() {
			insertAttribute(tree, "S", "len");
		}

		protected boolean checkIfPossible(String attribute) {
			return check("w.string");
		}

		protected void calculate(String attribute) {
			set(attribute, new Integer(((String) get("w.string")).length()));
		}
	}

	static final String WORD = "S\n  w - string: \"word\"\n";

	/**
	 * Each attribute prints as name, a flag, state and value. The num leaves hold string and
	 * factor, the plus leaf only string, and val is 12 at 0.0 and 12 + 3 = 15 at the root.
	 */
	static final String DONE = "0[[val, 1, done, 15]] 0.0[[val, 1, done, 12]] 0.0.0[[string, 0, done, 12], [factor, 0, done, 1]] "
			+ "0.1[[string, 0, done, +]] 0.2[[string, 0, done, 3], [factor, 0, done, 1]] ";

	@Test
	public void outlinesGiveTreesWithStringAttributes() {
		String outline = "S\n  a - string: \"x\"\"y\"\n  b\n    c\n  d\n";
		Sum parallel = new Sum();
		parallel.setTree(outline);
		SumJourdan jourdan = new SumJourdan();
		jourdan.setTree(outline);
		EvaluatorTree[] trees = { parallel.getTree(), jourdan.getTree() };
		for (int i = 0; i < trees.length; i++) {
			// A doubled quote inside a string value reads back as one quote, and nodes given
			// without a value carry no attributes; indentation decides nesting, so c lands under
			// b.
			assertEquals("0[] 0.0[[string, 0, done, x\"y]] 0.1[] 0.1.0[] 0.2[] ", states(trees[i]));
			assertEquals("c", trees[i].getSon(1).getSon(0).getName());
		}
		// A trailing space after b and no final newline must give the same trees as the tidy
		// outline.
		String ragged = "S\n  a - string: \"x\"\"y\"\n  b \n    c\n  d";
		parallel.setTree(ragged);
		jourdan.setTree(ragged);
		assertEquals(states(trees[0]), states(parallel.getTree()));
		assertEquals(states(trees[1]), states(jourdan.getTree()));
	}

	@Test
	public void parallelEvaluatesUpAndDownAttributes() {
		Sum evaluator = new Sum();
		evaluator.setTree(OUTLINE);
		assertEquals("complete", evaluator.doAll());
		assertEquals(DONE, states(evaluator.getTree()));
		assertEquals(new Integer(15), evaluator.getTree().getValueOfAttribute("val"));
		// start on a tree that is already finished reports complete again.
		assertEquals("complete", evaluator.start());

		// The clone keeps its values after reset clears the original, and its parent links point
		// into the copy, not into the original tree.
		EvaluatorTree copy = (EvaluatorTree) evaluator.getTree().clone();
		assertEquals(DONE, states(copy));
		evaluator.reset();
		assertNull(evaluator.getTree().getValueOf("val"));
		assertEquals(new Integer(15), copy.getValueOf("val"));
		assertSame(copy, copy.getSon(2).getParent());
		// The instance initializer hands the copied tree object to a fresh evaluator; start finds
		// nothing left to do and leaves the states as DONE.
		assertEquals("complete", new Sum() {
			{
				setTree(copy);
			}
		}.start());
		assertEquals(DONE, states(copy));
	}

	@Test
	public void parallelStepsGoesBackAndEvaluatesByAddress() {
		Sum evaluator = new Sum();
		evaluator.setTree(OUTLINE);
		// back before any step has nothing to undo; the first step then marks the leftmost leaf's
		// factor ready.
		evaluator.back();
		assertEquals("at work", evaluator.nextStep());
		EvaluatorTree tree = evaluator.getTree();
		assertEquals("ready", tree.getSon(0).getSon(0).getStateOf("factor"));
		// The number after the colon picks an attribute by its position in the node's list, as
		// states prints it: on a num leaf 0 is string and 1 is factor, and 0:0 is the root's val.
		evaluator.evaluate("0.0.0:1");
		assertEquals(new Integer(1), tree.getSon(0).getSon(0).getValueOf("factor"));
		assertEquals("ready", tree.getSon(0).getStateOf("val"));
		// The root's val is not ready yet, so evaluating it by address leaves its state null.
		evaluator.evaluate("0:0");
		assertNull(tree.getStateOf("val"));
		// Each back undoes one step: the first undoes the factor evaluation and with it the
		// readiness of 0.0's val, and the second undoes the step that made that factor ready.
		evaluator.back();
		assertEquals("ready", tree.getSon(0).getSon(0).getStateOf("factor"));
		assertNull(tree.getSon(0).getSon(0).getValueOf("factor"));
		assertNull(tree.getSon(0).getStateOf("val"));
		evaluator.back();
		assertNull(tree.getSon(0).getSon(0).getStateOf("factor"));
		// From the start, five steps report at work and the sixth reports complete.
		assertEquals("at work", evaluator.nextStep());
		assertEquals("at work", evaluator.nextStep());
		assertEquals("at work", evaluator.nextStep());
		assertEquals("at work", evaluator.nextStep());
		assertEquals("at work", evaluator.nextStep());
		assertEquals("complete", evaluator.nextStep());
		assertEquals(DONE, states(tree));
		// Undoing the last evaluation leaves the root's val ready with no value; one step
		// recomputes it and the next reports complete.
		evaluator.back();
		assertEquals("ready", tree.getStateOf("val"));
		assertNull(tree.getValueOf("val"));
		assertEquals("at work", evaluator.nextStep());
		assertEquals("complete", evaluator.nextStep());
		assertEquals(DONE, states(tree));
	}

	@Test
	public void bothEvaluatorsReportCycles() {
		Sum parallel = new Sum();
		parallel.cyclic = true;
		parallel.setTree(OUTLINE);
		// The parallel evaluator still computes what does not hang on the cycle, such as the inner
		// E's val of 12, but the root's val never gets a state.
		assertEquals("cycle", parallel.doAll());
		assertNull(parallel.getTree().getStateOf("val"));
		assertEquals(new Integer(12), parallel.getTree().getSon(0).getValueOf("val"));
		SumJourdan jourdan = new SumJourdan();
		jourdan.cyclic = true;
		jourdan.setTree(OUTLINE);
		// The stack-ordered evaluator has begun the root's val before it meets the cycle, so it is
		// left as started.
		assertEquals("cycle", jourdan.doAll());
		assertEquals("started", jourdan.getTree().getStateOf("val"));
	}

	@Test
	public void stackOrderEvaluatesStepsAndGoesBack() {
		SumJourdan evaluator = new SumJourdan();
		evaluator.setTree(OUTLINE);
		EvaluatorTree tree = evaluator.getTree();
		// Evaluation runs top-down from the root: the first step changes nothing visible, then the
		// steps start the root's val, then 0.0's val, then the leaf's factor, and the fifth step
		// computes that factor as 1.
		assertEquals("at work", evaluator.nextStep());
		assertNull(tree.getStateOf("val"));
		assertEquals("at work", evaluator.nextStep());
		assertEquals("started", tree.getStateOf("val"));
		assertEquals("at work", evaluator.nextStep());
		assertEquals("started", tree.getSon(0).getStateOf("val"));
		assertEquals("at work", evaluator.nextStep());
		assertEquals("started", tree.getSon(0).getSon(0).getStateOf("factor"));
		assertEquals("at work", evaluator.nextStep());
		assertEquals(new Integer(1), tree.getSon(0).getSon(0).getValueOf("factor"));
		assertEquals("complete", evaluator.doAll());
		assertEquals(DONE, states(tree));
		// back after completion reopens the root's val as started with no value; two more backs
		// clear the state of 0.2's factor.
		evaluator.back();
		assertEquals("started", tree.getStateOf("val"));
		assertNull(tree.getValueOf("val"));
		evaluator.back();
		evaluator.back();
		assertNull(tree.getSon(2).getStateOf("factor"));
		assertEquals("complete", evaluator.doAll());
		assertEquals(DONE, states(tree));
		evaluator.reset();
		assertNull(tree.getValueOf("val"));
		assertEquals("complete", evaluator.start());
		assertEquals("complete", evaluator.start());
		assertEquals(DONE, states(tree));

		Length length = new Length();
		length.setTree(WORD);
		assertEquals("at work", length.nextStep());
		// After one step, evaluating the root's len by address gives 4, the length of word.
		length.evaluate("0:0");
		assertEquals("done", length.getTree().getStateOf("len"));
		assertEquals(new Integer(4), length.getTree().getValueOf("len"));
	}

	@Test
	public void stackOrderEvaluatesByHandAndGoesBack() {
		SumJourdan evaluator = new SumJourdan();
		evaluator.setTree(OUTLINE);
		EvaluatorTree tree = evaluator.getTree();
		// Outside hand mode, evaluating by address has no effect; switchHandMode returns true when
		// it turns hand mode on, and then the leaf factors are ready while the E vals are not.
		evaluator.evaluate("0.2:1");
		assertNull(tree.getSon(2).getValueOf("factor"));
		assertTrue(evaluator.switchHandMode());
		assertEquals("ready", tree.getSon(2).getStateOf("factor"));
		assertNull(tree.getSon(0).getStateOf("val"));
		evaluator.evaluate("0.2:1");
		assertEquals("done", tree.getSon(2).getStateOf("factor"));
		assertEquals(new Integer(1), tree.getSon(2).getValueOf("factor"));
		evaluator.evaluate("0.0.0:1");
		assertEquals("ready", tree.getSon(0).getStateOf("val"));
		evaluator.back();
		assertEquals("ready", tree.getSon(0).getSon(0).getStateOf("factor"));
		assertNull(tree.getSon(0).getSon(0).getValueOf("factor"));
		assertNull(tree.getSon(0).getStateOf("val"));
		// doAll completes the tree even from hand mode, and switchHandMode then returns false as
		// it turns hand mode off.
		assertEquals("complete", evaluator.doAll());
		assertEquals(DONE, states(tree));
		assertFalse(evaluator.switchHandMode());

		Length length = new Length();
		length.setTree(WORD);
		assertTrue(length.switchHandMode());
		assertEquals("complete", length.doAll());
		assertEquals("done", length.getTree().getStateOf("len"));
		assertEquals(new Integer(4), length.getTree().getValueOf("len"));
	}
}
