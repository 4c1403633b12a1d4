/*
 * Runs a list of Automat objects side by side over characters read from a ScannerInput and turns
 * the input into a list of token strings. scanAll, scanOneChar and scanOneToken each pull
 * characters and pass them to scan, which uses testSymbol to step every active automaton. When no
 * automaton can take the next character, the automaton that last reached a final state names the
 * token, handleToken stores it, and setActive restarts all automata for the next token. A
 * StartEndAction can refuse an automaton at a token's start, refuse storing a token at its end,
 * and run code after it; by default this object is the action and allows everything. toString
 * writes Java source for a subclass that rebuilds this scanner.
 */
package Data;

import java.util.Enumeration;
import java.util.Vector;

public class ScannerScanner implements StartEndAction, ScanService {
	
	/**
	 * Line separator used in every message and in all generated source.
	 */
	String ls = "\n";
	
	///////////////////////////////////////////
	// -- ATTRIBUTES --
	///////////////////////////////////////////

	private String scannerName;

	/**
	 * Name of the automaton whose final state was reached last for the current token. It starts as
	 * null, and the scanning and reset methods set it to a name or to "".
	 */
	private String bestAutomat = null;

	/**
	 * Characters taken so far for the token being recognized.
	 */
	private String recognizeString = "";

	/**
	 * Automata in the order they were added; the active and passive vectors hold Integer indices
	 * into this list.
	 */
	private Vector automataList = new Vector();

	/**
	 * Indices of automata that can still extend the current token; passiveAutomata collects those
	 * that dropped out and is emptied only by setActive.
	 */
	private Vector activeAutomata = new Vector();
	private Vector passiveAutomata = new Vector();

	/**
	 * One String per recognized token: JACCIE_Separators and JACCIE_Comments are stored as the
	 * bare name, other tokens as the name followed by the quoted text.
	 */
	private Vector accumulatedTokens = new Vector();

	private ScannerInput scannerInput;

	/**
	 * Defaults to this object, whose hooks allow every start and every end and do nothing
	 * afterwards.
	 */
	private StartEndAction startEndAction = this;
	/**
	 * Position of the character that made every automaton fail, kept for the exception message.
	 */
	private int errorLine = 0;
	private int errorColumn = 0;

	/**
	 * Source text given with the second setStartEndAction; toString splices it into the generated
	 * code.
	 */
	private StringBuffer javaCode = null;

	/**
	 * True only while the first character of a token is being tested, since startBlocks is asked
	 * only then.
	 */
	private boolean firstSymbol = true;
	
	protected ScanService scannerService;
	
	///////////////////////////////////////////
	// -- CONSTRUCTOR --
	///////////////////////////////////////////

	public ScannerScanner(String name, ScannerInput scannerInput) {
	scannerName = name;
		this.scannerInput = scannerInput;
	}
	
	///////////////////////////////////////////
	// -- StartEndAction Implementation --
	///////////////////////////////////////////

	public boolean startBlocks(String name) {
		// Default hooks: every automaton may start, every token is stored, and no action runs.
		return true;
	}
	public boolean endBlocks(String name) {
		return true;
	}
	public void actionBlocks(String name) {
	}
	
	public void setScannerService(ScanService scannerService) {
		this.scannerService=scannerService;
	}
	
	///////////////////////////////////////////
	// -- Methods --
	///////////////////////////////////////////	

	/**
	 * Sets a StartEndAction
	 * @param StartEndAction 
	 */
	public void setStartEndAction(StartEndAction startEndAction) {
		// Gives the new action a reference to this scanner as its ScanService.
		this.startEndAction=startEndAction;
		startEndAction.setScannerService(this);
	}

	/**
	 * Sets a StartEndAction and the Java source code
	 * @param StartEndAction 
	 * @param StringBuffer with the Java source code
	 */
	public void setStartEndAction(StartEndAction startEndAction, StringBuffer code) {
		this.startEndAction=startEndAction;
		this.javaCode=code;
		startEndAction.setScannerService(this);
	}

	/**
	 * Handle the end of the input stream and set the scanner to the 
	 * end state.
	 */
	private void endOfInputHandling() {
		// When a token is pending, the input's last-token position is set with argument 0 before
		// storing it, as on scan's accept path; the state is then cleared for another run.
		if (!bestAutomat.equals("")) {
			scannerInput.setLastTokenPos(0);
		}
		handleToken();
		setActive();
		recognizeString = "";
		bestAutomat = "";
	}
	
	/**
	 * Gets all automats of an automat list
	 * @param Vector with the indices of the automats
	 * @return the automats in a formatted String
	 */
	private String getAutomata(Vector aut) {
		// Builds one line per index: JACCIE automata show only their name, the others show name
		// and current state text, e.g. "ident q1".
		String autoList = new String();
		for (int i = 0; i < aut.size(); i++) {
			int k = ((Integer) aut.elementAt(i)).intValue();
			Automat a = (Automat) automataList.elementAt(k);
			String s = a.getAutomatName();
			String ss = a.getStateText();
			if (s.startsWith("JACCIE"))
				autoList = autoList + s + ls;
			else
				autoList = autoList + s + " " + ss + ls;
		}
		return autoList;
	}	

	/**
	 * Calls endBlocks(), stores the recognized token and calls actionBlocks()
	 */	
	private void handleToken() {
		// If endBlocks refuses, nothing is stored, actionBlocks is skipped, and for a pending
		// token the input's getLastTokenPos(true) is called instead. actionBlocks also runs when
		// no automaton accepted.
		if (startEndAction.endBlocks(bestAutomat)) {
			if (!bestAutomat.equals("")) {
				if (bestAutomat.equals("JACCIE_Separators")) {
					accumulatedTokens.addElement(bestAutomat);
				}
				else if (bestAutomat.equals("JACCIE_Comments")) {
					// The input returns the text that ends the comment opened by the recognized
					// characters, and skips up to it; only the marker name is stored.
					String com = scannerInput.getComment(recognizeString);
					scannerInput.skipUntil(com);
					accumulatedTokens.addElement(bestAutomat);

				}
				else if (bestAutomat.equals("JACCIE_Strings")) {
					// The input completes the string's text, which is then stored as: string
					// "text".
					recognizeString = scannerInput.getString(recognizeString);
					accumulatedTokens.addElement("string \"" + recognizeString + "\"");
				}
				else if (bestAutomat.equals("JACCIE_Verbatims")) {
					recognizeString = scannerInput.getVerbatim(recognizeString);
					accumulatedTokens.addElement(recognizeString);
				}
				else {
					// E.g. automaton "number" with text "42" is stored as: number "42".
					accumulatedTokens.addElement(bestAutomat + " \"" + recognizeString + "\"");
				}
			}
			startEndAction.actionBlocks(bestAutomat);
		}
		else if (!bestAutomat.equals("")) scannerInput.getLastTokenPos(true);
	}
	
	/**
	 * Scans the character symbol.
	 * @param sym 
	 * @return 0 for continue scanning
	 *		  1 for accept the token
	 *		  -1 for error
	 */
	private int scan(Character sym) {
		// A Character's hashCode is its char value, so each automaton receives the character code.
		// On failure the character is not appended.
		if (!testSymbol(new Integer(sym.hashCode()))) {
			this.errorLine = scannerInput.getLineNumber();
			this.errorColumn = scannerInput.getColumnNumber();
			scannerInput.setIndex();
			if (!bestAutomat.equals("")) {
				// Characters read past the last final state go back to the input.
				recognizeString = recognizeString.substring(0, scannerInput.getCurrentPosition() - scannerInput.getLastTokenPos(false).intValue());
				handleToken();
				scannerInput.setIndex(scannerInput.getCurrentPosition());

				// set last pos to last char
				scannerInput.setLastTokenPos(0);

				setActive();
				recognizeString = "";
				bestAutomat = "";
				firstSymbol = true;

				// 1 tells the callers a token was stored; the failing character was not added to
				// it.
				return 1;
			}
			else {
				// No automaton reached a final state, so nothing can be stored and the caller
				// raises an error.
				return -1;
			}
		}
		else {
			recognizeString = recognizeString + sym.toString();
		}
		return 0;
	}
	
	/**
	 * Resets all automats and sets all of them active
	 */
	private void setActive() {
		activeAutomata.removeAllElements();
		passiveAutomata.removeAllElements();
		firstSymbol = true;
		for (int i = 0; i < automataList.size(); i++) {
			((Automat) automataList.elementAt(i)).reset();
			activeAutomata.addElement(new Integer(i));
		}
	}

	/**
	 * Steps each active automaton with the symbol and returns whether any is still active.
	 * Automata that startBlocks refuses, or that reject the symbol, go to passiveAutomata. They
	 * are removed only after the loop, because removing from a Vector while enumerating it would
	 * skip elements.
	 */
	private boolean testSymbol(Integer sym) {
		Integer currentAutomatIndex;

		boolean startAllowed;

		boolean finalAutomat = false;
		
		// 	test all active automaton to this symbol 
		Enumeration i = activeAutomata.elements();
		while (i.hasMoreElements()) {

			currentAutomatIndex = (Integer) i.nextElement();

			int k = currentAutomatIndex.intValue();
			Automat a = ((Automat) automataList.elementAt(k));
			String s = a.getAutomatName();

			startAllowed = true;

			if(firstSymbol) {	
				startAllowed = startEndAction.startBlocks(s);
			}	

			if (startAllowed == false) {

				passiveAutomata.addElement(currentAutomatIndex);
			}	
			else {
				boolean taken = a.testSymbol(sym);
				if (!taken)
					passiveAutomata.addElement(currentAutomatIndex);
				
				// Among automata that take this character into a final state, the earliest added wins.
				// bestAutomat is overwritten on each character that reaches a final state and kept
				// otherwise, so the longest match survives.
				if (!finalAutomat && taken && a.isFinalState()) {
					bestAutomat = a.getAutomatName();
					// The token ends after this character.
					scannerInput.setIndex(scannerInput.getCurrentPosition());
					finalAutomat = true;
				}
			}	
		}

		// now remove all non active automaton from list activeAutomata
		i = passiveAutomata.elements();
		while (i.hasMoreElements()) {
			currentAutomatIndex = (Integer) i.nextElement();
			// passiveAutomata keeps indices from earlier characters that are already gone from the
			// active list, hence the check.
			if (activeAutomata.contains(currentAutomatIndex))
				activeAutomata.removeElement(currentAutomatIndex);
		}

		firstSymbol = false;

		if (activeAutomata.isEmpty())
			return false;
		else
			return true;
	}

	///////////////////////////////////////////
	// -- ScanService Implementation --
	///////////////////////////////////////////

	public void add(Automat newElement) {
		// Resets every automaton and makes all of them active again, the new one included.
		automataList.addElement(newElement);
		setActive();
	}
	
	public String getActiveAutomata() {
	return getAutomata(activeAutomata);
	}
	
	public String getBestAutomat() {
	return bestAutomat;
	}

	public int getColumnNumber() {
	return scannerInput.getColumnNumber();
	}
	
	public int getLineNumber() {
	return scannerInput.getLineNumber();
	}
	
	public String getString() {
		return recognizeString;
	}
	
	public int getLastTokenPos() {
		// With no pending characters, this undoes the last stored token: it is dropped and the
		// input's last-token position is stepped back. The input is then rewound to that position
		// and the scanning state is cleared.
		if (recognizeString.equals("") && !accumulatedTokens.isEmpty()) {
			accumulatedTokens.removeElementAt(accumulatedTokens.size()-1);
			scannerInput.getLastTokenPos(true);
		}
		int pos = scannerInput.getLastTokenPos(false);
		scannerInput.setIndex(pos);
		setActive();
		recognizeString = "";
		bestAutomat = "";
		return pos;
	}

	public String getName() {
	return scannerName;
	}
	
	public String getPassiveAutomata() {
	return getAutomata(passiveAutomata);
	}
	
	public int getInputIndex() {
	return scannerInput.getCurrentPosition();
	}
	
	public ScannerInput getScannerInput() {
		return scannerInput;
	}
	
	public Vector getToken() {
	return accumulatedTokens;
	}
	
	/**
	 * Returns the result tokens in a Vector without Jaccie-Tokens
	 */
	public Vector getResult() {
	// Drops entries starting with "JACCIE", i.e. separators and comments; string tokens start with
	// "string" and are kept.
	Vector v = new Vector();
	Enumeration tok = accumulatedTokens.elements();
	while (tok.hasMoreElements()) {
		String token = (String)tok.nextElement();
		if (!token.startsWith("JACCIE"))
		v.addElement(token);
	}
	return v;
	}
	
	/**
	 * Returns the result tokens in a String without Jaccie-Tokens
	 */
	public String getResultAsString() {
	Vector list = getResult();
	StringBuffer res = new StringBuffer();
	for (int i=0; i<list.size(); i++) {
		res.append(list.elementAt(i) + ls);
	}
	return res.toString();
	}

	
	public int getTokenPosAt(int pos) {
	// Removes tokens from the end down to index pos inclusive, stepping the input's last-token
	// position back once per removed token. E.g. with 5 tokens and pos 3, indices 4 and 3 go; if
	// pos is at least the size, none are removed.
	for (int i = accumulatedTokens.size()-1; i>= pos; i--) {
		accumulatedTokens.removeElementAt(i);
		scannerInput.getLastTokenPos(true);
	}
	setActive();
	recognizeString = "";
	bestAutomat = "";
	int posNew = scannerInput.getLastTokenPos(false);
	scannerInput.setIndex(posNew);
	return posNew;
	}
	
	public void resetScanner() {
	bestAutomat = "";
	accumulatedTokens.removeAllElements();
	recognizeString = "";
	firstSymbol = true;
	setActive();
	// Also resets the input, so a later scan starts over from the beginning.
	scannerInput.reset();
	}
	
	
	/**
	 * SCANNS each token.
	 */
	public void scanAll() throws Exception {

	// Loops once per character. It ends at end of input or with an exception.
	Character nextChar = scannerInput.getChar();

	while (nextChar != null) {
		int result = scan(nextChar);
		if (result == -1)
		throw new Exception("Error while scanning [ " + nextChar + " ] at line " + errorLine + " at column " + errorColumn + ls + "Input set back to last recognize token index");
		nextChar = scannerInput.getChar();
	}
	// Stores the token still pending when the input ends.
	endOfInputHandling();
	}
	
	/**
	 * SCANNS one char.
	 */ 
	public void scanOneChar() throws Exception {

	Character nextChar = scannerInput.getChar();

	// A null character means the input is exhausted.
	if (nextChar == null)
		endOfInputHandling();
	else {
		int result = scan(nextChar);
		if (result == -1)
		throw new Exception("Error while scanning [ " + nextChar + " ] at line " + errorLine + " at column " + errorColumn + ls + "Input set back to last recognize token index");
	}
	}
	
	/**
	 * SCANNS one token.
	 */
	public void scanOneToken() throws Exception {

	Character nextChar = scannerInput.getChar();

	if (nextChar == null)
		endOfInputHandling();
	else {
		int result = scan(nextChar);
		if (result == -1)
		throw new Exception("Error while scanning [ " + nextChar + " ] at line " + errorLine + " at column " + errorColumn + ls + "Input set back to last recognize token index");
		else if (result == 1)
		return;
		else 
		scanOneToken();
	}
	}
	
	
	public String toString() {
		String out = "";
		String classes = "";
		
		if(javaCode != null) {
			classes = javaCode.toString();
			// Text before the first "public class" (package, imports) is copied as is. Skipping 7
			// characters ("public ") leaves classes starting at "class".
			int index = classes.indexOf("public class", 0);
			out = out + classes.substring(0,index);
// Place The Classes in a String
			classes = classes.substring(index + 7);
		}
		
		out = out + "public class " + getName() + " extends ScannerScanner {" + ls + ls;
		out = out + "     public " + getName() + "() {" + ls;
		out = out + "     super(\"" + getName() + "\"," + "new ScannerInput());" + ls + ls;
		if(javaCode != null) {
			int index1 = classes.indexOf("class", 0);
			int index2 = classes.indexOf("implements", 0);
			// "class " is 6 characters and the name ends one character before "implements". E.g.
			// "class MyAct implements StartEndAction" gives MyAct.
			String scannerActionClassName = classes.substring(index1+6, index2 -1 );
			out = out + "     super.setStartEndAction(new " + scannerActionClassName + "());" + ls;
		}
		out = out + "     " + "ScannerInput input = super.getScannerInput();" + ls;
		out = out + scannerInput.toString() + ls;
		out = out + "     Automat automat;" + ls;
		out = out + "     Transition transition;" + ls;
		out = out + "     State state;" + ls + ls;

		for (int i = 0; i < this.automataList.size(); i++) {
			out = out + ((Automat) automataList.elementAt(i)).toString() + ls;
			out = out + "          add(automat);" + ls + ls;
		}
		out = out + "     } // End of constructor" + ls + ls;
		out = out + "} // End of class " + this.getName() + ls + ls;
		
		if(javaCode != null) {
			out = out + classes;
		}
		// Adds the import only when the text does not already contain it anywhere.
		if(out.indexOf("import Data.*;") != -1)
			return out;
		else
			return "import Data.*;" + ls + ls + out;
	}	
	
}
