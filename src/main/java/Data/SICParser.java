package Data;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class which provides some improved functionality to the
 * SICModule-class. Here for each denied input an error is returned by default.
 *
 */

public abstract class SICParser extends SICModule {
	protected Vector sicActionTable = new Vector(); //This contains the actiontable which was
													//given by the derived classes.
	protected Vector sicRules = new Vector(); //This contains all the rules of the parsers grammar.
											  //The char in sicRules[0] is always the left-hand side
											  //nonterminal.
											  
	protected SICParserInput sicPin = null; //This contains the input symbols and their stored values.
	protected SICTree sicTree = null; //This contains the derivations of the input sequence.
	protected SICStack sicStack = null; //This contains the last stack.
	
	public static final int SHIFT = 0;
	public static final int REDUCE = 1;
	public static final int ACCEPT = 2;
	public static final int ERROR = 3;
	
	/**
	 * Each node's table maps a symbol to a pair of action and index. A second call for the same
	 * node and symbol replaces the earlier pair.
	 */
	protected final void actionTable(int sicNodeID, String sicSymbol, int sicAction, int sicIndex){
		// Pads with empty tables up to sicNodeID inclusive, so nodes that are defined out of order
		// or skipped still exist and simply answer ERROR.
		for(int sicI = sicActionTable.size(); sicI <= sicNodeID; sicI++)
			sicActionTable.addElement(new Hashtable());
		Integer [] sicIndexField = new Integer[2];
		sicIndexField[0] = new Integer(sicAction);
		sicIndexField[1] = new Integer(sicIndex);
		((Hashtable)sicActionTable.elementAt(sicNodeID)).put(sicSymbol, sicIndexField);
	}
	
	/*The index of this entry is always set to -1.*/
	protected final void actionTable(int sicNodeID, String sicSymbol, int sicAction){
		for(int sicI = sicActionTable.size(); sicI <= sicNodeID; sicI++)
			sicActionTable.addElement(new Hashtable());
		Integer [] sicIndexField = new Integer[2];
		sicIndexField[0] = new Integer(sicAction);
		sicIndexField[1] = new Integer(-1);
		((Hashtable)sicActionTable.elementAt(sicNodeID)).put(sicSymbol, sicIndexField);
	}
	
	/**
	 * Splits on single spaces with the left-hand side first: "E E + T" gives {"E","E","+","T"}, a
	 * rule with three right-hand symbols.
	 */
	protected final void rule(int sicRuleIndex, String sicRule){
		StringTokenizer sicProduction = new StringTokenizer(sicRule, " ", false);
		String [] sicRuleField = new String[sicProduction.countTokens()];
		for(int sicI=0; sicI<sicRuleField.length; sicI++)
			sicRuleField[sicI] = (String)sicProduction.nextElement();
		// Indices may be given in any order. Gaps stay null, and getRuleAsString,
		// getRulesAsString, nonTerminals and terminals skip them.
		for(int sicI = sicRules.size(); sicI <= sicRuleIndex; sicI++)
			sicRules.addElement(null);
		sicRules.setElementAt(sicRuleField, sicRuleIndex);
	}
	
	protected final void rule(int sicRuleIndex, String[] sicRuleField){
		for(int sicI = sicRules.size(); sicI <= sicRuleIndex; sicI++)
			sicRules.addElement(null);
		sicRules.setElementAt(sicRuleField, sicRuleIndex);
	}
	
	/**
	 * Unknown nodes and unknown symbols both answer ERROR, so the table only needs entries for
	 * allowed inputs.
	 */
	public final int getAction(int sicNodeID, String sicSymbol){
		if(sicActionTable.size() <= sicNodeID)
			return SICParser.ERROR;
		Integer [] sicIndexField = (Integer[])((Hashtable)sicActionTable.elementAt(sicNodeID)).get(sicSymbol);
		if(sicIndexField == null)
			return SICParser.ERROR;
		return sicIndexField[0].intValue();
	}
	
	/**
	 * For SHIFT and goto entries the index is the successor node, and for REDUCE it is the rule
	 * index. -1 means there is no entry.
	 */
	public final int getIndex(int sicNodeID, String sicSymbol){
		if(sicActionTable.size() <= sicNodeID)
			return -1;
		Integer [] sicIndexField = (Integer[])((Hashtable)sicActionTable.elementAt(sicNodeID)).get(sicSymbol);
		if(sicIndexField == null)
			return -1;
		return sicIndexField[1].intValue();
	}
	
	public final String[] getRule(int sicIndex){
		if(sicRules.size() <= sicIndex)
			return null;
		else
			return (String[])sicRules.elementAt(sicIndex);
	}
	
	/**
	 * The outer array is new, but each rule array is the stored one, so changing it changes the
	 * grammar.
	 */
	public final String[][] getRules(){
		String[][] sicRules = new String[this.sicRules.size()][];
		for(int sicI = 0; sicI < this.sicRules.size(); sicI++)
			sicRules[sicI] = getRule(sicI);
		return sicRules;
	}
	
	public final String getRuleAsString(int sicIndex){
		String sicResult = null;
		String[] sicRule = getRule(sicIndex);
		if(sicRule != null){
			sicResult = sicRule[0]+" ::=";
			for(int sicI=1; sicI < sicRule.length; sicI++)
				sicResult += " " +sicRule[sicI];
			return sicResult;
		}
		else
			return sicResult;
	}
	
	public final String getRulesAsString(){
		String sicNewline = System.getProperties().getProperty("line.separator");
		StringBuffer sicResult = new StringBuffer();
		for(int sicI=0; sicI<sicRules.size(); sicI++){
			String sicRuleAsString = getRuleAsString(sicI);
			if(sicRuleAsString!=null){
				/*Add some spaces...*/
				for(int sicJ=0; sicJ<Integer.toString(sicRules.size()).length()-Integer.toString(sicI).length(); sicJ++)
					sicResult.append(' ');
				sicResult.append(sicI);
				sicResult.append(": "+sicRuleAsString+sicNewline);
			}
		}
		return sicResult.toString();
	}
	
	/*Returns a list of all nonterminal symbols.*/
	public final String[] nonTerminals() {
		String[][] sicRules = getRules();
		Vector sicNonterminals = new Vector();
		for(int sicI=0; sicI<sicRules.length; sicI++){
			if(sicRules[sicI] != null)
				if(sicNonterminals.contains(sicRules[sicI][0]) == false)
					sicNonterminals.addElement(sicRules[sicI][0]);
		}
		String[] sicResult = new String[sicNonterminals.size()];
		sicNonterminals.copyInto(sicResult);
		return sicResult;
	}
	
	/*Returns a list of all terminal symbols.*/
	public final String[] terminals() {
		String[][] sicRules = getRules();
		String[] sicNonterminals = nonTerminals();
		Vector sicTerminals = new Vector();
		for(int sicI=0; sicI<sicRules.length; sicI++){
			if(sicRules[sicI] != null)
				for(int sicJ=0; sicJ<sicRules[sicI].length; sicJ++){
					boolean sicTerminal = true;
					for(int sicK=0; sicK<sicNonterminals.length; sicK++){
						if(sicRules[sicI][sicJ].equals(sicNonterminals[sicK])){
							sicTerminal = false;
							break;
						}
					}
					if(sicTerminal & sicTerminals.contains(sicRules[sicI][sicJ]) == false)
						sicTerminals.addElement(sicRules[sicI][sicJ]);
				}
		}
		String[] sicResult = new String[sicTerminals.size()];
		sicTerminals.copyInto(sicResult);
		return sicResult;
	}
	
	/*Returns a list of all symbols.*/
	public final String[] symbols() {
		String[] sicNonterminal = nonTerminals();
		String[] sicTerminal = terminals();
		String[] sicResult = new String[sicNonterminal.length + sicTerminal.length];
		System.arraycopy(sicNonterminal, 0, sicResult, 0, sicNonterminal.length);
		System.arraycopy(sicTerminal, 0, sicResult, sicNonterminal.length, sicTerminal.length);
		return sicResult;
	}
	
	/*Returns 'true' if the given symbol is nonterminal in the grammar.*/
	public boolean isNonTerminal(String sicSymbol){
		String[] sicNonTerminals = nonTerminals();
		boolean sicResult = false;
		for(int sicI=0; sicI<sicNonTerminals.length; sicI++){
			if(sicSymbol.equals(sicNonTerminals[sicI])){
				sicResult = true;
				break;
			}
		}
		return sicResult;
	}
	
	/*Returns 'true' if the given symbol is terminal in the grammar.*/
	public boolean isTerminal(String sicSymbol){
		String[] sicTerminals = terminals();
		boolean sicResult = false;
		for(int sicI=0; sicI<sicTerminals.length; sicI++){
			if(sicSymbol.equals(sicTerminals[sicI])){
				sicResult = true;
				break;
			}
		}
		return sicResult;
	}
	
	/*Specifies the input for the parser.*/
	public final void setInput(SICParserInput sicInput){
		this.sicPin = sicInput;
	}
	
	/*Specifies the input for the parser.*/
	public final void setInput(String[] sicInputs){
		setInput(new SICParserInput(sicInputs));
	}
	
	/*Specifies the input for the parser.*/
	public final void setInput(String sicFilename) throws IOException {
		setInput(new SICParserInput(sicFilename));
	}
	
	/*Specifies the input for the parser.*/
	public final void setInput(File sicFile) throws IOException {
		setInput(new SICParserInput(sicFile));
	}
	
	/*Returns the inputs of the parser given by the last 'setInput' or 'start'-call.*/
	public final SICData getInput(){
		return sicPin;
	}
	
	public final boolean start(File sicFile) throws IOException {
		return start(new SICParserInput(sicFile));
	}
	
	public final boolean start(String sicFilename) throws IOException {
		return start(new SICParserInput(sicFilename));
	}
	
	public final boolean start(SICParserInput sicPin){
		setInput(sicPin);
		return start();
	}
	
	/*Does the real LR-parseing. Returns 'false' if an error occurs or no
	  input is given, otherwise 'true'.*/
	public final boolean start(){
		if(sicPin == null){
			sicTree = null;
			sicStack = null;
			return false;
		}
		sicStack = new SICStack(); //stack.push(sicState, sicTree)
		// Parsing always begins in node 1, so the action table must define it.
		int sicCurrentState = 1;
		Enumeration sicElement = sicPin.elements();
		// The input always holds at least the end element, so this call has an element to return.
		// An empty input starts on "#".
		sicTree = (SICTree)sicElement.nextElement();
		while(true){
			int sicAction = getAction(sicCurrentState, sicTree.getValue());
			if(sicAction == SICParser.ERROR | sicAction == SICParser.ACCEPT){ //Accept or error.
				if(sicAction == SICParser.ACCEPT){
					// On ACCEPT the result is the tree on top of the stack, and the stack is
					// dropped.
					sicTree = sicStack.peekTree();
					sicStack = null;
					return true;
				}
				else{
					// On ERROR the failing lookahead is pushed so that getStack shows where
					// parsing stopped, and the result is cleared.
					sicStack.push(sicCurrentState, sicTree);
					sicTree = null;
					return false;
				}
			}
			else{ //Shift or reduce.
				if(sicAction == SICParser.SHIFT){ //Shift
					// The stored state is the one before the shift. The table must not SHIFT the
					// end element, since the enumeration has nothing after it.
					sicStack.push(sicCurrentState, sicTree);
					sicTree = (SICTree)sicElement.nextElement();
				}
				else if(sicAction == SICParser.REDUCE){ //Reduce
					//This does the real deduction.
					sicStack.reduce(sicCurrentState, getRule(getIndex(sicCurrentState, sicTree.getValue())));
				}
				// After a shift or a reduce, the next node is the index stored for the state under
				// the new top and that top's symbol. This is the shift target for a terminal and
				// the goto for a reduced nonterminal.
				sicCurrentState = getIndex(sicStack.peekState(), sicStack.peekTree().getValue());
				// Overwrites the state that push stamped on the node, so each tree node ends up
				// holding the node reached after it.
				sicStack.peekTree().setState(sicCurrentState);
				continue; //goto next character.
			}
		}
	}
	
	/**
	 * Null after an error, or when start ran without input.
	 */
	public final SICTree getResult(){
		return sicTree;
	}	
	
	public final String getResultAsString(){
		if(sicTree==null)
			return null;
		else
			return sicTree.toString();
	}
	
	public final void saveResult(String sicFilename) throws IOException {
		saveResult(new File(sicFilename));
	}
	
	public final void saveResult(File sicFile) throws IOException {
		if(sicTree!=null)
			sicTree.save(sicFile);
	}
	
	/**
	 * Null after ACCEPT or without input. After ERROR it holds the failing stack.
	 */
	public final SICStack getStack(){
		return sicStack;
	}
}
