/*
 * Runs one sum such as 12 + 3 + 4, taken from the first program argument, through three stages in
 * order. CalcScanner turns the text into token lines, and CalcParser builds a parse tree from
 * them. CalcEvaluator then reads that tree back from its printed outline and computes val at the
 * root. Each stage prints its result. A scan error or a rejected parse prints a message and
 * returns before the later stages run.
 */
import java.util.Vector;

import Data.*;

/**
 * Plays the generated code for sums such as 12 + 3 + 4: scans the argument, parses the tokens and
 * evaluates the sum as the attribute val of the tree's root.
 */
public class Calc {

	public static void main(String[] args) {
		CalcScanner scanner = new CalcScanner();
		scanner.getScannerInput().setInput(args[0]);
		// The reset after setInput readies the scanner for the new text, so scanAll starts from
		// its beginning.
		scanner.resetScanner();
		try {
			// A character that no automaton accepts ends scanAll with an exception whose message
			// names the character, its line and its column.
			scanner.scanAll();
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return;
		}
		System.out.print(scanner.getResultAsString());

		// Token lines are fed as scanner output, which keeps the quotes around each value, so the
		// outline prints num - string: "12". setTree strips those quotes again, which lets
		// parseInt in calculate see plain digits.
		SICParserInput input = new SICParserInput();
		Vector tokens = scanner.getResult();
		for (int i = 0; i < tokens.size(); i++)
			input.addScannerOutput((String) tokens.elementAt(i));
		CalcParser parser = new CalcParser();
		// start returns false when the action table has no entry for the current state and
		// lookahead; the stack then holds the symbols read so far, with the failing lookahead on
		// top.
		if (!parser.start(input)) {
			System.out.println("Input not accepted, the parser's stack:");
			System.out.print(parser.getStack());
			return;
		}
		System.out.print(parser.getResultAsString());

		CalcEvaluator evaluator = new CalcEvaluator();
		// The evaluator gets the printed outline, not the tree object, and builds its own tree
		// from it.
		evaluator.setTree(parser.getResultAsString());
		System.out.println(evaluator.doAll());
		System.out.println(evaluator.getTree().getValueOf("val"));
	}
}

/**
 * Each automaton is a list of numbered states whose transitions give character codes and a target
 * state; the state labels show what the codes cover, 48-57 for [0-9]+ and 9-10,13,32 for [
 * \t\n\r]+. Tokens of JACCIE_Separators are kept out of getResult, so the parser sees only num and
 * plus.
 */
class CalcScanner extends ScannerScanner {

     public CalcScanner() {
     super("CalcScanner",new ScannerInput());

     ScannerInput input = super.getScannerInput();

     Automat automat;
     Transition transition;
     State state;

          automat = new Automat("num");
          state= new State(0,"[0-9]+",false);
          state.add(new Transition("48-57",1));
          automat.add(state);
          state= new State(1,"[0-9]+",true);
          state.add(new Transition("48-57",1));
          automat.add(state);
          add(automat);

          automat = new Automat("plus");
          state= new State(0,"+",false);
          state.add(new Transition("43",1));
          automat.add(state);
          state= new State(1,"+",true);
          automat.add(state);
          add(automat);

          automat = new Automat("JACCIE_Separators");
          state= new State(0,"[ \t\n\r]+",false);
          state.add(new Transition("9-10,13,32",1));
          automat.add(state);
          state= new State(1,"[ \t\n\r]+",true);
          state.add(new Transition("9-10,13,32",1));
          automat.add(state);
          add(automat);

     } // End of constructor

} // End of class CalcScanner

/** LR parser for E ::= E plus num | num. */
class CalcParser extends SICParser {

	/**
	 * State 1 is where parsing starts, a SHIFT on the nonterminal E is the move after a reduce,
	 * and # is the end of input. Trace of 12 + 3: num shifts to 2; plus reduces by rule 2 to E; E
	 * from 1 goes to 3; plus shifts to 4; num shifts to 5; # reduces by rule 1; E goes to 3 again;
	 * # accepts.
	 */
	CalcParser() {
		rule(0, "S E");
		rule(1, "E E plus num");
		rule(2, "E num");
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

/** E.val, computed from the sons, is the sum of the numbers below E. */
class CalcEvaluator extends EvaluatorParallel {

	protected void addAttributes() {
		addAttribute("val", "0");
	}

	protected void insertAttributes() {
		insertAttribute(tree, "E", "val");
	}

	/**
	 * E2 is the E son in E E plus num, so a sum waits for the value of its left part; rule E num
	 * needs nothing but its num leaf.
	 */
	protected boolean checkIfPossible(String attribute) {
		return activeRule.equals("E num") || check("E2.val");
	}

	protected void calculate(String attribute) {
		// Trace of 12 + 3 + 4: the innermost E num gets 12, the E above it 12 + 3 = 15, and the
		// root 15 + 4 = 19.
		int num = Integer.parseInt((String) get("num.string"));
		if (activeRule.equals("E num"))
			set(attribute, Integer.valueOf(num));
		else
			set(attribute, Integer.valueOf(((Integer) get("E2.val")).intValue() + num));
	}
}
