/*
 * Checks ScannerScanner with automata built from chains of numbered states. It covers longest
 * match, priority of the earlier automaton, falling back to the last final state, the reserved
 * automata for separators, comments, strings and verbatims, and error positions. Other tests cover
 * step-by-step scanning, action callbacks and intern states that count repetitions. The last test
 * writes a scanner out as Java source, compiles and loads it, and requires the same tokens as the
 * scanner that wrote it.
 */
package Data;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Vector;

import javax.tools.ToolProvider;

import org.junit.Test;

public class ScannerScannerTest {

	/**
	 * Automata named with this prefix get the built-in handling: separators and comments give no
	 * result token, strings and verbatims get their own.
	 */
	static final String RESERVED = "JACCIE_";

	/** A chain of states, one per step, the last one final and looping on loop if given. */
	static Automat automat(String name, String loop, String... steps) {
		Automat automat = new Automat(name);
		for (int i = 0; i < steps.length; i++) {
			// State i moves to i + 1 on the codes in steps[i], written as ranges and lists such as
			// 48-57 or 32,9,10,13.
			State state = new State(i, "s" + i, false);
			state.add(new Transition(steps[i], i + 1));
			automat.add(state);
		}
		State last = new State(steps.length, "s" + steps.length, true);
		if (loop != null)
			last.add(new Transition(loop, steps.length));
		automat.add(last);
		return automat;
	}

	/** Plays a generated scanner. */
	static class Tokens extends ScannerScanner {
		Tokens() {
			super("Tokens", new ScannerInput());
			add(automat("num", "48-57", "48-57"));
			add(automat("ident", "97-122,48-57", "97-122"));
			add(automat("le", null, "60", "61"));
			add(automat("lt", null, "60"));
			add(automat(RESERVED + "Separators", "32,9,10,13", "32,9,10,13"));
			add(automat(RESERVED + "Comments", null, "47", "42,47"));
			add(automat(RESERVED + "Strings", null, "39"));
			add(automat(RESERVED + "Verbatims", null, "36"));
			getScannerInput().setComments(new String[][] { { "//", RESERVED + "EndOfLine" }, { "/*", "*/" } });
			getScannerInput().setVerbatims(new String[][] { { "$", "!" } });
		}
	}

	static ScannerScanner scan(ScannerScanner scanner, String input) throws Exception {
		scanner.getScannerInput().setInput(input);
		// resetScanner after setInput lets one scanner be reused for each new input.
		scanner.resetScanner();
		scanner.scanAll();
		return scanner;
	}

	@Test
	public void scansLongestMatchAndDropsSeparators() throws Exception {
		ScannerScanner scanner = scan(new Tokens(), "abc 12 < <= x1");
		assertEquals("ident \"abc\"\nnum \"12\"\nlt \"<\"\nle \"<=\"\nident \"x1\"\n", scanner.getResultAsString());
		assertEquals(5, scanner.getResult().size());
		// getToken keeps the separators as bare names, and getResult does not: 5 tokens plus 4
		// separators make 9.
		assertEquals(RESERVED + "Separators", scanner.getToken().elementAt(1));
		assertEquals(9, scanner.getToken().size());
		scanner = new ScannerScanner("Keywords", new ScannerInput());
		// if and ident both match if with the same length, and the earlier-added if wins; iff is
		// longer for ident. lt comes before le, but <= is the longer match.
		scanner.add(automat("if", null, "105", "102"));
		scanner.add(automat("ident", "97-122", "97-122"));
		scanner.add(automat("lt", null, "60"));
		scanner.add(automat("le", null, "60", "61"));
		scanner.add(automat(RESERVED + "Separators", null, "32"));
		assertEquals("[if \"if\", ident \"x\", le \"<=\", ident \"iff\"]", scan(scanner, "if x <= iff").getResult().toString());
		StringBuffer many = new StringBuffer();
		for (int i = 0; i < 100000; i++)
			many.append("x ");
		assertEquals(100000, scan(new Tokens(), many.toString()).getResult().size());
	}

	@Test
	public void reservedAutomataReadCommentsStringsAndVerbatims() throws Exception {
		// Comments vanish; a string becomes a token named string with a doubled quote read as one;
		// verbatim text such as q'r comes out as is, with no name.
		ScannerScanner scanner = scan(new Tokens(), "a // to the end\nb /* x\ny */ 'it''s' 'c' $q'r! d");
		assertEquals("[ident \"a\", ident \"b\", string \"it's\", string \"c\", q'r, ident \"d\"]", scanner.getResult().toString());
		assertTrue(scanner.getToken().contains(RESERVED + "Comments"));
		assertEquals("[string \"a\", string \"b'c\", string \"'\"]", scan(scanner, "'a' 'b''c' ''''").getResult().toString());
		// With ls set to \r\n, a plain \n still ends the // comment here.
		scanner.getScannerInput().ls = "\r\n";
		assertEquals("[ident \"a\", ident \"b\"]", scan(scanner, "a // c\nb").getResult().toString());
	}

	@Test
	public void longestMatchFallsBackToTheLastFinalState() throws Exception {
		// The number automaton takes digits, optionally a dot with more digits, and optionally a
		// leading minus through state 4.
		ScannerScanner scanner = new ScannerScanner("Numbers", new ScannerInput());
		Automat number = automat("num", "48-57", "48-57");
		((State) number.getStates().elementAt(1)).add(new Transition("46", 2));
		State fraction = new State(2, "fraction", false);
		fraction.add(new Transition("48-57", 3));
		number.add(fraction);
		State digits = new State(3, "digits", true);
		digits.add(new Transition("48-57", 3));
		number.add(digits);
		((State) number.getStates().elementAt(0)).add(new Transition("45", 4));
		State minus = new State(4, "minus", false);
		minus.add(new Transition("48-57", 1));
		number.add(minus);
		scanner.add(automat("minus", null, "45"));
		scanner.add(number);
		scanner.add(automat("dot", null, "46"));
		scanner.add(automat("ident", "97-122", "97-122"));
		// In 12.5.12.x, the 12. part stops on x in the non-final state 2, so the match falls back
		// to 12 and the dot is scanned again as dot. In -1.x, num takes two characters and beats
		// the one-character minus.
		assertEquals("[num \"12.5\", dot \".\", num \"12\", dot \".\", ident \"x\"]", scan(scanner, "12.5.12.x").getResult().toString());
		assertEquals("[num \"-1\", dot \".\", ident \"x\"]", scan(scanner, "-1.x").getResult().toString());
	}

	@Test
	public void scanErrorNamesCharacterLineAndColumn() throws Exception {
		ScannerScanner scanner = new Tokens();
		try {
			scan(scanner, "1\n 2 #");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Error while scanning [ # ] at line 1 at column 4"));
		}
		assertEquals("[num \"1\", num \"2\"]", scanner.getResult().toString());
		assertEquals(5, scanner.getInputIndex());
		// After a string or a comment, the index still points at the #, the last character.
		for (String input : new String[] { "'abc'#", "/* c */#" }) {
			try {
				scan(scanner, input);
				fail();
			} catch (Exception e) {
				assertEquals(input.length() - 1, scanner.getInputIndex());
			}
		}
	}

	@Test
	public void scansStepByStepAndGoesBack() throws Exception {
		ScannerScanner scanner = new Tokens();
		scanner.getScannerInput().setInput("ab 12");
		scanner.resetScanner();
		// Each scanOneChar reads one character; after ab, only ident is still active in s1, and
		// the automata that dropped out are listed in their start states.
		scanner.scanOneChar();
		scanner.scanOneChar();
		assertEquals("ab", scanner.getString());
		assertEquals("ident", scanner.getBestAutomat());
		assertEquals(2, scanner.getInputIndex());
		assertEquals("ident s1\n", scanner.getActiveAutomata());
		assertTrue(scanner.getPassiveAutomata().startsWith("num s0\nle s0\nlt s0\n" + RESERVED + "Separators\n"));
		// scanOneToken ends the token under way and empties the current string.
		scanner.scanOneToken();
		assertEquals("[ident \"ab\"]", scanner.getToken().toString());
		assertEquals("", scanner.getString());
		scanner.scanOneToken();
		scanner.scanOneToken();
		assertEquals("[ident \"ab\", num \"12\"]", scanner.getResult().toString());
		assertEquals(5, scanner.getInputIndex());
		// 3 is where 12 begins.
		assertEquals(3, scanner.getLastTokenPos());
		assertEquals(2, scanner.getToken().size());
		scanner.scanAll();
		assertEquals(3, scanner.getToken().size());
		assertEquals(2, scanner.getTokenPosAt(1));
		assertEquals("[ident \"ab\"]", scanner.getToken().toString());
		// resetScanner moves back to index 0 and empties the tokens.
		scanner.resetScanner();
		assertEquals(0, scanner.getInputIndex());
		assertTrue(scanner.getToken().isEmpty());
		scanner.scanAll();
		assertEquals("[ident \"ab\", num \"12\"]", scanner.getResult().toString());
	}

	/** Plays the action class a generated scanner is given. */
	static class Actions implements StartEndAction {
		Vector calls = new Vector();
		ScanService service;

		public boolean startBlocks(String name) {
			// A false from startBlocks keeps that automaton from starting: num never matches.
			return !name.equals("num");
		}

		public boolean endBlocks(String name) {
			// A false from endBlocks drops the token and skips actionBlocks, as lt shows.
			return !name.equals("lt");
		}

		public void actionBlocks(String name) {
			calls.addElement(name + " " + service.getString() + " " + service.getLineNumber() + ":" + service.getColumnNumber());
		}

		public void setScannerService(ScanService scannerService) {
			service = scannerService;
		}
	}

	@Test
	public void actionsBlockAutomataDropTokensAndSeeTheScanService() throws Exception {
		ScannerScanner scanner = new Tokens();
		Actions actions = new Actions();
		scanner.setStartEndAction(actions);
		// setStartEndAction hands the scanner itself to the action as its ScanService.
		assertSame(scanner, actions.service);
		try {
			// 7 can start no automaton once num is blocked, so scanning fails there; < ends as lt
			// and leaves neither a token nor a call.
			scan(scanner, "ab\nx1 < 7");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Error while scanning [ 7 ]"));
		}
		assertEquals("[ident \"ab\", ident \"x1\"]", scanner.getResult().toString());
		assertEquals("[ident ab 0:2, " + RESERVED + "Separators \n 1:0, ident x1 1:2, " + RESERVED + "Separators   1:3, "
				+ RESERVED + "Separators   1:5]", actions.calls.toString());
		try {
			scan(scanner, "7");
			fail();
		} catch (Exception e) {
			scanner.getLastTokenPos();
		}
		// Calling scanAll again after a failure fails on the same character.
		try {
			scanner.scanAll();
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Error while scanning [ 7 ]"));
		}
		// The < between the identifiers is dropped, and scanAll at the end of input leaves the
		// result as it is.
		assertEquals("[ident \"ab\", ident \"cd\"]", scan(scanner, "ab<cd").getResult().toString());
		assertEquals(0, scanner.getTokenPosAt(0));
		scanner.scanAll();
		assertEquals("[ident \"ab\", ident \"cd\"]", scanner.getResult().toString());
	}

	/** Intern state 1 of the automaton for (A{2}B){2}, then its outer intern state 3. */
	static Automat counted() {
		Automat automat = new Automat("ab");
		State state = new State(0, "(A{2}B){2}", false);
		state.add(new Transition("65", 1));
		automat.add(state);
		state = new State(1, "(@A@{2}B){2}", false);
		// State 1 has no transition of its own; its follow states lead back to state 0 or on to
		// state 2, and the tests accept exactly two A before each B, twice.
		state.setInternState(true);
		state.setLoops(1, 0);
		state.setFollowState(0, 0);
		state.setFollowState(1, 2);
		automat.add(state);
		state = new State(2, "(A{2}B){2}", false);
		state.add(new Transition("66", 3));
		automat.add(state);
		state = new State(3, "@(A{2}B)@{2}", false);
		state.setInternState(true);
		state.setLoops(1, 0);
		state.setFollowState(0, 0);
		state.setFollowState(1, 4);
		automat.add(state);
		automat.add(new State(4, "end", true));
		return automat;
	}

	/** A{2,}: intern state 1 loops back once, then endlessly to the final state 2. */
	static Automat atLeastTwo() {
		Automat automat = automat("AA", null, "65");
		State state = (State) automat.getStates().elementAt(1);
		// The last chain state becomes a non-final intern state; its endless loop and follow state
		// 2 lead to the final state 2, which goes back to 1 on another A.
		state.setFinalState(false);
		state.setInternState(true);
		state.setLoops(1, 0);
		state.setEndlessLoop(true);
		state.setFollowState(0, 0);
		state.setFollowState(2, 2);
		state = new State(2, "end", true);
		state.add(new Transition("65", 1));
		automat.add(state);
		return automat;
	}

	/**
	 * Feeds each character code to the automaton, stops at the first rejected one, and then asks
	 * whether the automaton ended in a final state.
	 */
	static boolean accepts(Automat automat, String input) {
		automat.reset();
		for (int i = 0; i < input.length(); i++)
			if (!automat.testSymbol(new Integer(input.charAt(i))))
				return false;
		return automat.isFinalState();
	}

	@Test
	public void internStatesCountRepetitions() {
		Automat automat = counted();
		assertTrue(accepts(automat, "AABAAB"));
		assertFalse(accepts(automat, "AABAB"));
		assertFalse(accepts(automat, "AAAB"));
		assertFalse(accepts(automat, "AAB"));
		assertTrue(accepts(automat, "AABAAB"));
		automat = atLeastTwo();
		assertFalse(accepts(automat, "A"));
		assertTrue(accepts(automat, "AA"));
		assertTrue(accepts(automat, "AAAAA"));
	}

	/**
	 * Java source of an action class whose endBlocks returns false for num, so a scanner given it
	 * drops num tokens.
	 */
	static final String ACTION = "import java.util.Vector;\n\npublic class Act implements StartEndAction {\n"
			+ "  public boolean startBlocks(String name) { return true; }\n"
			+ "  public boolean endBlocks(String name) { return !name.equals(\"num\"); }\n"
			+ "  public void actionBlocks(String name) { }\n"
			+ "  public void setScannerService(ScanService service) { }\n}\n";

	/**
	 * Writes the scanner's toString as a source file named after getName, compiles it with the
	 * platform compiler on the test class path, and loads it with ScannerScanner's class loader as
	 * parent, so Data types are shared and the cast works. getSystemJavaCompiler gives null where
	 * no compiler is installed.
	 */
	static ScannerScanner generated(ScannerScanner scanner) throws Exception {
		File dir = Files.createTempDirectory("generated").toFile();
		File source = new File(dir, scanner.getName() + ".java");
		Files.write(source.toPath(), scanner.toString().getBytes("UTF-8"));
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-cp",
				System.getProperty("java.class.path"), "-d", dir.getPath(), source.getPath()));
		URLClassLoader loader = new URLClassLoader(new URL[] { dir.toURI().toURL() }, ScannerScanner.class.getClassLoader());
		return (ScannerScanner) loader.loadClass(scanner.getName()).getDeclaredConstructor().newInstance();
	}

	static ScannerScanner generation() {
		ScannerScanner scanner = new Tokens();
		scanner.add(counted());
		scanner.add(atLeastTwo());
		return scanner;
	}

	@Test
	public void generatedSourceScansAsItsWriter() throws Exception {
		String input = "x1 <= 12 // c\n'it''s' $a b! AABAAB AAA /* z */ y";
		ScannerScanner scanner = generation();
		String source = scanner.toString();
		assertTrue(source, source.startsWith("import Data.*;\n\npublic class Tokens extends ScannerScanner {"));
		assertTrue(source, source.contains("          automat = new Automat(\"ab\");\n          state= new State(0,\"(A{2}B){2}\",false);\n"
				+ "          state.add(new Transition(\"65\",1));\n          automat.add(state);\n          state= new State(1,\"(@A@{2}B){2}\",false);\n"
				+ "          state.setInternState(true);\n          state.setLoops(1,0);\n          state.setFollowState(0,0);\n"
				+ "          state.setFollowState(1,2);\n"));
		assertTrue(source, source.contains("state.setEndlessLoop(true);\n          state.setFollowState(0,0);\n          state.setFollowState(2,2);\n"));
		assertTrue(source, source.contains("     comments[1][1] = \"*/\";\n     input.setComments(comments);\n"));
		// The compiled scanner must give the same token list as the scanner that wrote it,
		// intern-state automata included.
		assertEquals(scan(scanner, input).getToken(), scan(generated(scanner), input).getToken());
		assertTrue(scanner.getResult().contains("ab \"AABAAB\""));
		// An end string with a quote and a backslash has to be escaped in the written source for
		// it to compile and still match.
		scanner.getScannerInput().setVerbatims(new String[][] { { "$", "\"\\" } });
		assertEquals("[ident \"a\", q, ident \"b\"]", scan(generated(scanner), "a $q\"\\ b").getResult().toString());

		scanner = generation();
		StringBuffer code = new StringBuffer(ACTION);
		// The action source is given as text, so toString must carry it into the written scanner.
		scanner.setStartEndAction(scanner, code);
		source = scanner.toString();
		// The action's imports move to the top, its class follows the scanner class without
		// public, and the constructor installs it.
		assertTrue(source, source.startsWith("import Data.*;\n\nimport java.util.Vector;\n\npublic class Tokens"));
		assertTrue(source, source.contains("     super.setStartEndAction(new Act());\n"));
		assertTrue(source, source.endsWith("} // End of class Tokens\n\nclass Act implements StartEndAction {" + ACTION.substring(ACTION.indexOf(" {") + 2)));
		// 12 is missing because the action's endBlocks drops num tokens.
		assertEquals("[ident \"x1\", le \"<=\", string \"it's\", a b, ab \"AABAAB\", AA \"AAA\", ident \"y\"]",
				scan(generated(scanner), input).getResult().toString());
	}
}
