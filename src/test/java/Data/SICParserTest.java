/*
 * Checks SICParser, the LL(1) variant SICParserLL1 and SICParserInput. Sum and SumLL1 hold
 * table-driven grammars for sums of numbers. They are run on input given as lines, files, paths
 * and scanner output. The checks look at the trees built, the stack kept after an error and the
 * answers to grammar queries.
 */
package Data;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class SICParserTest {

	/**
	 * Rule lists, stacks and input listings end their lines with the platform separator, while
	 * tree outlines use \n.
	 */
	static final String NL = System.getProperty("line.separator");

	/** Plays a generated LR parser for E ::= E plus num | num. */
	static class Sum extends SICParser {
		Sum() {
			rule(0, "S E");
			rule(1, "E E plus num");
			// A rule may be given as one space-separated string or as an array of symbols, left
			// side first.
			rule(2, new String[] { "E", "num" });
			actionTable(1, "num", SHIFT, 2);
			actionTable(1, "E", SHIFT, 3);
			actionTable(2, "plus", REDUCE, 2);
			actionTable(2, "#", REDUCE, 2);
			actionTable(3, "plus", SHIFT, 4);
			actionTable(3, "#", ACCEPT);
			actionTable(4, "num", SHIFT, 5);
			actionTable(5, "plus", REDUCE, 1);
			actionTable(5, "#", REDUCE, 1);
		}
	}

	/**
	 * Each line is a symbol name and an optional quoted value; input read from lines drops the
	 * quotes, as TREE shows.
	 */
	static final String[] INPUT = { "num \"12\"", "plus \"+\"", "num \"3\"" };

	static final String TREE = "E\n  E\n    num - string: 12\n  plus - string: +\n  num - string: 3\n";

	@Test
	public void parsesFromLinesFileAndInput() throws Exception {
		Sum parser = new Sum();
		parser.setInput(INPUT);
		assertTrue(parser.start());
		assertEquals(TREE, parser.getResultAsString());
		assertEquals("E ( E ( num«12» ) plus«+» num«3» )", parser.getResult().asTreeString());
		// The root's state is 3, the state reached by shifting E from state 1.
		assertEquals(3, parser.getResult().getState());
		assertNull(parser.getStack());

		File file = Files.createTempFile("input", ".txt").toFile();
		// The lines are joined with the platform separator and written as ISO-8859-1; start then
		// reads them by File and by path.
		Files.write(file.toPath(), String.join(NL, INPUT).getBytes("ISO-8859-1"));
		assertTrue(parser.start(file));
		assertEquals(TREE, parser.getResultAsString());
		assertTrue(parser.start(file.getPath()));
		assertEquals(TREE, parser.getResultAsString());

		SICParserInput input = new SICParserInput();
		input.addInput("num", "4");
		assertTrue(parser.start(input));
		assertSame(input, parser.getInput());
		assertEquals("E ( num«4» )", parser.getResult().asTreeString());

		File saved = Files.createTempFile("tree", ".txt").toFile();
		parser.saveResult(saved);
		// saveResult writes the asTreeString form with no line end.
		assertArrayEquals("E ( num«4» )".getBytes("ISO-8859-1"), Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void errorKeepsTheFailingLookaheadOnTheStack() {
		Sum parser = new Sum();
		// Trace: num shifts to 2, plus reduces to E, E goes to 3, plus shifts to 4, and the second
		// plus has no entry in state 4. The stack holds E, plus and the failing plus, and there is
		// no result tree or string.
		assertFalse(parser.start(new SICParserInput(new String[] { "num \"12\"", "plus \"+\"", "plus \"+\"", "num \"3\"" })));
		assertNull(parser.getResult());
		assertNull(parser.getResultAsString());
		SICStack stack = parser.getStack();
		assertEquals(Arrays.asList("E", "plus", "plus"), Arrays.asList(stack.getStringEntries()));
		assertEquals("4:" + NL + "(4) plus - string: +\n--------------------" + NL + "3:" + NL + "(4) plus - string: +\n"
				+ "--------------------" + NL + "1:" + NL + "(3) E\n  (2) num - string: 12\n", stack.toString());
		assertEquals(3, stack.getTrees().size());
		assertEquals("plus", ((SICTree) stack.getTrees().lastElement()).getValue());

		// A leading plus has no entry in state 1, and a parser with no input at all fails as well.
		assertFalse(parser.start(new SICParserInput(new String[] { "plus" })));
		assertEquals("plus", parser.getStack().peekTree().getValue());
		assertFalse(new Sum().start());
	}

	@Test
	public void answersGrammarQuestions() {
		Sum parser = new Sum();
		assertEquals(Arrays.asList("E", "num"), Arrays.asList(parser.getRule(2)));
		// An index past the last rule gives null.
		assertNull(parser.getRule(3));
		assertEquals(3, parser.getRules().length);
		assertEquals("E ::= E plus num", parser.getRuleAsString(1));
		assertEquals("0: S ::= E" + NL + "1: E ::= E plus num" + NL + "2: E ::= num" + NL, parser.getRulesAsString());
		// Nonterminals are the rule left sides and terminals the other symbols, each in order of
		// first appearance.
		assertEquals(Arrays.asList("S", "E"), Arrays.asList(parser.nonTerminals()));
		assertEquals(Arrays.asList("plus", "num"), Arrays.asList(parser.terminals()));
		assertEquals(Arrays.asList("S", "E", "plus", "num"), Arrays.asList(parser.symbols()));
		assertTrue(parser.isTerminal("plus"));
		assertFalse(parser.isTerminal("E"));
		assertTrue(parser.isNonTerminal("E"));
		assertFalse(parser.isNonTerminal("num"));
		assertEquals(SICParser.REDUCE, parser.getAction(5, "#"));
		assertEquals(1, parser.getIndex(5, "#"));
		assertEquals(SICParser.ACCEPT, parser.getAction(3, "#"));
		assertEquals(-1, parser.getIndex(3, "#"));
		// A missing entry gives ERROR, for a known state as well as for an unknown one; getIndex
		// is -1 when there is no target, as for ACCEPT.
		assertEquals(SICParser.ERROR, parser.getAction(4, "plus"));
		assertEquals(SICParser.ERROR, parser.getAction(9, "num"));
		assertEquals(-1, parser.getIndex(9, "num"));
	}

	@Test
	public void rulesWithGapsAreSkipped() {
		SICParser parser = new SICParser() {
			{
				rule(3, "A a");
				rule(1, "B b A");
			}
		};
		// Unset rule numbers are skipped in the listing, which runs by rule number, so rule 1
		// comes before rule 3.
		assertNull(parser.getRuleAsString(0));
		assertEquals("1: B ::= b A" + NL + "3: A ::= a" + NL, parser.getRulesAsString());
		// A counts as a nonterminal even where it appears on the right of rule 1.
		assertEquals(Arrays.asList("B", "A"), Arrays.asList(parser.nonTerminals()));
		assertEquals(Arrays.asList("b", "a"), Arrays.asList(parser.terminals()));
	}

	/** Plays a generated LL(1) parser for E ::= num T, T ::= plus num T | (empty). */
	static class SumLL1 extends SICParserLL1 {
		/**
		 * Each rule is chosen when the lookahead is in its set; T with lookahead # has no right
		 * side and matches end of input.
		 */
		SumLL1() {
			startsymbol = "E";
			ruleWithLookahead(new String[] { "E", "num", "T" }, new String[] { "num" });
			ruleWithLookahead(new String[] { "T", "plus", "num", "T" }, new String[] { "plus" });
			ruleWithLookahead(new String[] { "T" }, new String[] { "#" });
		}
	}

	@Test
	public void parsesLL1KeepingTheMatchedValues() throws Exception {
		SumLL1 parser = new SumLL1();
		assertTrue(parser.start(new SICParserInput(INPUT)));
		// The empty T prints as T ( ), and the stack is empty after an accepted parse.
		assertEquals("E ( num«12» T ( plus«+» num«3» T ( ) ) )", parser.getResult().asTreeString());
		assertEquals("E\n  num - string: 12\n  T\n    plus - string: +\n    num - string: 3\n    T\n", parser.getResultAsString());
		assertTrue(parser.getStack().isEmpty());

		// After num, T is expected, but a second num is in no T lookahead set, so T stays on top
		// of the stack; plus alone fails because E needs num, and num plus fails when num is
		// missing after plus.
		assertFalse(parser.start(new SICParserInput(new String[] { "num", "num" })));
		assertEquals("T", parser.getStack().peekTree().getValue());
		assertFalse(parser.start(new SICParserInput(new String[] { "plus" })));
		assertFalse(parser.start(new SICParserInput(new String[] { "num", "plus" })));
		assertFalse(new SumLL1().start());
	}

	@Test
	public void readsInputFromLinesFilesAndScannerOutput() throws Exception {
		// The line holding only a quoted value gives no symbol; size counts the shared endElement
		// after the two symbols, and toString and asStringArray leave it out.
		SICParserInput input = new SICParserInput(new String[] { "id \"x1\"", "semi", "\"lost\"" });
		assertEquals("id«x1»" + NL + "semi" + NL, input.toString());
		assertEquals(Arrays.asList("id«x1»", "semi"), Arrays.asList(input.asStringArray()));
		assertEquals(3, input.size());
		assertSame(SICParserInput.endElement, input.elementAt(2));

		File file = Files.createTempFile("input", ".txt").toFile();
		// The ISO-8859-1 bytes for é and NUL come back unchanged through reading and save.
		Files.write(file.toPath(), ("id \"é\0\"" + NL + "semi").getBytes("ISO-8859-1"));
		assertEquals(Arrays.asList("id«é\0»", "semi"), Arrays.asList(new SICParserInput(file).asStringArray()));
		input = new SICParserInput(file.getPath());
		input.save(file);
		assertArrayEquals(("id«é\0»" + NL + "semi" + NL).getBytes("ISO-8859-1"), Files.readAllBytes(file.toPath()));

		input = new SICParserInput();
		// Scanner output keeps the quotes as part of the value, unlike lines.
		input.addScannerOutput("num \"12\"");
		input.addScannerOutput("plus");
		assertEquals("\"12\"", input.elementAt(0).getValueOfAttribute("string"));
		assertEquals("num«\"12\"»" + NL + "plus" + NL, input.toString());
	}
}
