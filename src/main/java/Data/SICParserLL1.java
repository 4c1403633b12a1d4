package Data;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * LL(1) parser: each rule is chosen by the lookahead symbols given with it.
 */
public abstract class SICParserLL1 extends SICModule {
	protected Vector sicRules = new Vector(); //Dies beinhaltet alle Regeln für diese LL1-Grammatik.
											  //new vector(2); for each rule!
											  
	protected String startsymbol;
	
	protected SICParserInput sicPin = null; //This contains the input symbols and their stored values.
	protected SICTree sicTree = null; //This contains the derivations of the input sequence.
	protected SICStack sicStack = null; //This contains the last stack.
	
	/**
	 * sicRule[0] is the left-hand side. Rules for the same nonterminal are tried in the order they
	 * were added.
	 */
	protected void ruleWithLookahead(String[] sicRule, String[] sicLookaheadSymbols) {
		Vector sicRuleArray = new Vector(2); //Adds the selected lookaheadsymbols etc.
		sicRuleArray.addElement(sicRule);
		sicRuleArray.addElement(sicLookaheadSymbols);
		
		//Stored as pairs: left-hand side nonterminal, then rule and lookahead.
		sicRules.addElement(sicRule[0]);
		sicRules.addElement(sicRuleArray);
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
	
	public final boolean start(){
		// Needs input, a start symbol and at least one rule.
		if(sicPin == null | startsymbol == null | sicRules.isEmpty()){
			sicTree = null;
			sicStack = null;
			return false;
		}
		
		//Initialisiere Stack etc. sicTree-Variablen...
		sicStack = new SICStack();
		// The stack starts with the start symbol alone. The result tree is a separate leaf that
		// grows through insertLeftMost.
		sicStack.push(0, new SICTree(startsymbol));
		sicTree = SICTree.newLeaf(startsymbol, null);
		
		int symbolCount = 0;
		while(true){
			String currentSymbol = sicPin.elementAt(symbolCount).getValue();
			String currentSymbolImage = (String)sicPin.elementAt(symbolCount).getValueOfAttribute("string");
			
			// Success requires both conditions: the input is at the end element and the stack is
			// empty.
			if(currentSymbol.equals(SICParserInput.endElement.getValue()) && sicStack.isEmpty())
				break;
			
			String sicCurrentTopOfStack = "";
			if(sicStack.isEmpty() == false)
				sicCurrentTopOfStack = sicStack.peekTree().getValue();
			
			if(currentSymbol.equals(sicCurrentTopOfStack)){ //Wenn nun Übereinstimmung auftritt
				// A matched terminal is popped. If it has a scanner value, that value is kept on
				// its leaf as the "string" attribute before the input advances.
				if(currentSymbolImage != null){
					SICTree leafnode = (SICTree)sicStack.pop().elementAt(1);
					leafnode.addAttribute("string", "true", currentSymbolImage);
				}
				else
					sicStack.pop();
				symbolCount++;
				continue;
			}
			else{ //Also covers the case of an empty stack.
				// When the top is a terminal that differs from the input, or the stack is empty,
				// there are normally no rules and parsing fails.
				Vector possibleRules = get(sicCurrentTopOfStack); //für
																						//derivation...
				if(possibleRules.size()==0)
					return false;
				boolean noRuleMatched = false;
				// The first rule is always tried, and further rules only while none has matched
				// yet. So the first rule whose lookahead contains the current symbol is the one
				// expanded.
				for(int possibleRulesVectorIterator = 0; possibleRulesVectorIterator < possibleRules.size() && (noRuleMatched  || possibleRulesVectorIterator==0); possibleRulesVectorIterator++){
					noRuleMatched = false;
					Vector currentPossibleRuleArray = (Vector)possibleRules.elementAt(possibleRulesVectorIterator);
					if(currentPossibleRuleArray != null){
						boolean stackRuleStringIsAbleToResultInCurrentInput = false;
						
						//Iteriere nun über Lookahead und prüfe, ob currentsymbol aus diesem erzeugt werden kann.
						String[] lookaheadSymbols = (String[])currentPossibleRuleArray.elementAt(1);
						for(int lookaheadSymbolsIterator = 0; lookaheadSymbolsIterator < lookaheadSymbols.length; lookaheadSymbolsIterator++){
							stackRuleStringIsAbleToResultInCurrentInput = currentSymbol.equals(lookaheadSymbols[lookaheadSymbolsIterator]);
							if(stackRuleStringIsAbleToResultInCurrentInput  == true)
								break;
						}
						
						if(stackRuleStringIsAbleToResultInCurrentInput == true){ //Dann wird man hier etwas in den Stack pushen für anschließende Deduktion.
							if(noRuleMatched == false)
								sicTree.insertLeftMost(sicStack.expand((String[])currentPossibleRuleArray.elementAt(0)));

						}
						else{
							noRuleMatched = true;
						}
					}
					else{
						noRuleMatched = true;
					}
				}
				
				// No rule matched the current symbol. After any failure the partial tree and the
				// stack stay in place.
				if(noRuleMatched == true)
					return false;
			}
		}
		return true;
	}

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
	
	public final SICStack getStack(){
		return sicStack;
	}
	
	/*Gives all possible rules for a given nonterminal.*/
	private Vector get(String sicNonterminal){
		/*Durchsucht also den Vector nach passendem nonterminal im ersten
		  sicRules Element und fügt dann diese Sequenz der Zeichenreihe hinzu.
		  */
		Vector possibleRules = new Vector();
		// Steps over (nonterminal, rule-and-lookahead) pairs, and the results keep insertion
		// order.
		for(int sicI = 0; sicI < sicRules.size()-1; sicI+=2){
			if(sicRules.elementAt(sicI).equals(sicNonterminal))
				possibleRules.addElement(sicRules.elementAt(sicI+1));
		}
		return possibleRules;
	}
}
