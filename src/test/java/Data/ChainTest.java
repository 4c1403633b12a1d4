/*
 * Runs scanner, LR parser and evaluator together on 12 + 3\n+ 4, using the scanner from
 * ScannerScannerTest with one added plus automaton. The newline counts as a separator, so the
 * parser gets num, plus, num, plus, num and the root val is 12 + 3 + 4 = 19.
 */
package Data;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class ChainTest {

	@Test
	public void scannerTokensParseAndEvaluate() throws Exception {
		ScannerScanner scanner = new ScannerScannerTest.Tokens();
		scanner.add(ScannerScannerTest.automat("plus", null, "43"));
		ScannerScannerTest.scan(scanner, "12 + 3\n+ 4");
		SICParserInput input = new SICParserInput();
		Vector tokens = scanner.getResult();
		for (int i = 0; i < tokens.size(); i++)
			input.addScannerOutput((String) tokens.elementAt(i));
		SICParser parser = new SICParserTest.Sum();
		assertTrue(parser.start(input));
		EvaluatorTest.Sum evaluator = new EvaluatorTest.Sum();
		evaluator.setTree(parser.getResultAsString());
		assertEquals("complete", evaluator.doAll());
		assertEquals(new Integer(19), evaluator.getTree().getValueOf("val"));
	}
}
