/*
 * Evaluates the attributes stored on the nodes of an EvaluatorTree one step at a time, using a
 * stack of pending attributes, and also by hand in a mode that marks which attributes can be
 * computed now. Subclasses register attribute names and types, place attributes on the tree,
 * decide through checkIfPossible which other attributes one depends on, and compute values in
 * calculate through get and set. nextStep pushes an attribute's dependencies above it, evaluates
 * it once they are done, and records each move in a history that back() undoes in reverse. On a
 * node, an attribute is read as a Vector of name, type, state and value, and the state moves
 * through null, "ready", "started", "ready&started" and "done".
 */
package Data;

import java.util.StringTokenizer;
import java.util.Vector;

public abstract class EvaluatorJourdan implements EvaluatorAction {

	protected EvaluatorTree tree;
	/**
	 * Registered attribute descriptions, each a two-element Vector of name and type string;
	 * getType looks the type up here, where "1" marks an attribute computed from the node's own
	 * production.
	 */
	private Vector attributes = new Vector();

	/**
	 * manipulateMode is the hand mode toggled by switchHandMode, in which attributes whose inputs
	 * are done are marked "ready"; evaluatePerHand is true only while evaluate(String) runs a hand
	 * computation, and makes get skip its search of values by name.
	 */
	private boolean manipulateMode = false, evaluatePerHand = false;
	/**
	 * Space-separated production of the node being worked on, the left symbol first and then the
	 * sons' names, with repeated names numbered by checkDoubleNames; get and check find a symbol's
	 * position in it.
	 */
	protected String activeRule;
	private String actSymbol;
	/**
	 * True when the current attribute uses the node's own production, so position 0 of activeRule
	 * is actTreeNode itself; false when it uses the parent's, so position 0 is the parent.
	 */
	private boolean activeType = true;
	/**
	 * Non-null only while nextStep collects the inputs of one attribute; during that time check
	 * records each attribute it is asked about instead of testing whether it is done.
	 */
	private Vector dependencies = null;
	private EvaluatorTree actTreeNode;
	/**
	 * history mixes step markers as Strings ("above:n", "under", "under2", a hand-computation
	 * record) with StackAttributes that get consumed, so back can return them; stack keeps
	 * finished entries below stackPos and pending ones from stackPos up; values holds computed
	 * entries not yet read.
	 */
	private Vector history = new Vector(), stack = new Vector(),
		values = new Vector();
	/**
	 * Index of the top pending stack entry; new entries are inserted here, so a dependency sits
	 * above the attribute that needs it, and stack.size() == stackPos means nothing is pending.
	 */
	private int stackPos = 0;
	/**
	 * Set by reset; the next step then loads the root's attributes instead of working the stack.
	 */
	private boolean firstStep = true;

	/**
	 * Goes through the other constructor first, so the attribute types are registered before reset
	 * inserts attributes into the tree.
	 */
	public EvaluatorJourdan(EvaluatorTree tree) { this(); setTree(tree); }
	/**
	 * Because addAttributes runs inside this constructor, a subclass override runs before that
	 * subclass's own field initializers.
	 */
	public EvaluatorJourdan() { addAttributes(); }
	
	protected abstract void addAttributes();
	
	/**
	 * getType returns the first match, so registering the same name again has no effect on
	 * lookups.
	 */
	protected void addAttribute(String name, String type) {
		Vector attr = new Vector();
		attr.add(name);
		attr.add(type);
		attributes.add(attr);
	}

	/**
	 * Resetting inserts the subclass attributes into the new tree and drops any stack and history
	 * left from before.
	 */
	public void setTree(EvaluatorTree tree) { this.tree = tree; reset(); }
	
	/**
	 * Builds the tree from indented text: each line holds a node name, two more leading spaces
	 * than the previous line make it a son, equal or fewer spaces climb back up, and an optional
	 * trailing part of the form - string: "text" gives the node a done attribute holding the text,
	 * where a doubled quote stands for one quote.
	 */
	public void setTree(String tree) {
	
		// 0 = Einrückung
		// 1 = Wort
		// 2 = Leerzeichen nach Wort
		// 3 = Minus
		// 4 = Leerzeichen
		// 5 = s
		// 6 = t
		// 7 = r
		// 8 = i
		// 9 = n
		// 10 = g
		// 11 = :
		// 12 = Leerzeichen
		// 13 = " (Text)
		// 14 = " (Textende oder verdoppeltes Anführungszeichen)
		int spaces = 0, state = 0;
		String word = "", content = "";
		Vector attr;
		EvaluatorTree elem = null, e;
		int actSpaces = 0;
		this.tree = null;
		char c;
		// A line end is added, so the last line also ends.
		tree = tree + "\n";
		
		for (int i = 0; i < tree.length(); i++) {

			c = tree.charAt(i);
			// A line end in states 2 to 12 ends the line as it does in state 1.
			if (state > 1 && state < 13 && c < ' ') state = 1;
			switch (state) {
			// Only spaces count toward the indent; control characters before a word, such as blank
			// line ends, are skipped.
			case 0: if (c == ' ') spaces++; else if (c > ' ') { state = 1; word = word+c; } break;
			// A space after the word moves to state 2 to look for the string part; a control
			// character finishes a line that has none.
			case 1: if (c > ' ') word = word+c;
				else if (c < ' ') {
					state = 0;
					// Zero indent makes the node the new root, replacing any root built earlier.
					if (spaces == 0) { this.tree = new EvaluatorTree(word); elem = this.tree; actSpaces = 0; }
					else {
						e = new EvaluatorTree(word);
						// Example: previous line at 2 spaces, this one at 4, so the node becomes a
						// son of the previous node.
						if (spaces == actSpaces+2) elem.addSon(e);
						else if (spaces <= actSpaces) {
							// Climbs (actSpaces-spaces)/2+1 levels: going from 4 spaces back to 2,
							// j takes 0 and 2, so two getParent calls lead from the depth-2 node
							// to the root, which receives the new son.
							for (int j = 0; j <= actSpaces-spaces; j += 2) elem = elem.getParent();
							elem.addSon(e);	
						}
						elem = e;
						actSpaces = spaces;
					}
					// Clears the per-line values so the next line starts with a fresh name and
					// text.
					spaces = 0; word = ""; content = "";
				} else state = 2; break;
			case 2: if (c == '-') state = 3; break;
			case 3: if (c == ' ') state = 4; break;
			case 4: if (c == 's') state = 5; break;
			case 5: if (c == 't') state = 6; break;
			case 6: if (c == 'r') state = 7; break;
			case 7: if (c == 'i') state = 8; break;
			case 8: if (c == 'n') state = 9; break;
			case 9: if (c == 'g') state = 10; break;
			case 10: if (c == ':') state = 11; break;
			case 11: if (c == ' ') state = 12; break;
			case 12: if (c == '"') state = 13; break;
			// State 13 is outside the line-end check, so control characters inside quotes become
			// text and a string may span lines.
			case 13: if (c == '"') state = 14; else content = content+c; break;
			// After a closing quote a second quote adds one literal quote and stays in the text;
			// any other character ends the string part and is consumed.
			case 14: if (c == '"') { state = 13; content = content+c; }
				else {
					state = 0;
					// Slot order is name "string", type "0", state "done", value the text, the
					// same order the rest of the class reads.
					attr = new Vector();
					attr.addElement("string");
					attr.addElement("0");
					attr.addElement("done");
					attr.addElement(content);	
					if (spaces == 0) {
						this.tree = new EvaluatorTree(word);
						this.tree.getAttributes().addElement(attr);
						elem = this.tree;
						actSpaces = 0;
					} else {
						e = new EvaluatorTree(word);
						e.getAttributes().addElement(attr);
						if (spaces == actSpaces+2) elem.addSon(e);
						else if (spaces <= actSpaces) {
							for (int j = 0; j <= actSpaces-spaces; j += 2) elem = elem.getParent();
							elem.addSon(e);	
						}
						elem = e;
						actSpaces = spaces;
					}
					spaces = 0; word = ""; content = "";
				}
				break;
			}
		}

		reset();
		
	}

	protected abstract void insertAttributes();
	
	/**
	 * Walks the subtree depth first and adds the attribute to every node whose name equals name; a
	 * null tree adds nothing.
	 */
	protected void insertAttribute(EvaluatorTree tree, String name, String value) {
	
		if (tree == null) return;
		if (tree.getName().equals(name))
			tree.addAttribute(value, getType(value));
		for (int i = 0; i < tree.getNumberOfSons(); i++)
			insertAttribute(tree.getSon(i), name, value);	

	}

	/**
	 * Gives true when the named attribute is registered with type "1", and also when the name is
	 * not registered at all.
	 */
	private boolean getType(String name) {

		for (int i = 0; i < attributes.size(); i++)
			if (((String)((Vector)attributes.elementAt(i)).elementAt(0)).equals(name))
				return ((String)((Vector)attributes.elementAt(i)).elementAt(1)).equals("1");
		return true;

	}
			
	/**
	 * Reads a value for calculate; name is symbol.attribute, where symbol is a token of activeRule
	 * as renamed by checkDoubleNames. A match in values is removed there and pushed on history so
	 * back can restore it; otherwise the tree slot's value is returned, or null if the node lacks
	 * that attribute.
	 */
	protected Object get(String name) {

		Vector attr;
		String selfName, selfRule;
		StringTokenizer tkn;
		StackAttribute sa;
		EvaluatorTree elem = null;
		int pos = -1, i1 = 0, i2 = 0, i3 = 0;
		
		// Bei Handberechnung gibt es nicht im Stack, da alles aus dem Baum
		// geholt werden muß
		if (! evaluatePerHand) {

			// Werteliste nach Attribut durchsuchen
			for (int i = values.size()-1; i >= 0; i--) {

				// Searching from the end takes the most recently added entry whose real name
				// matches.
				sa = (StackAttribute)values.elementAt(i);
				if (sa.getRealName().equals(name)) {
					values.removeElementAt(i);
					history.addElement(sa);
					return sa.getValue();
				}

			}	
		
		}

		// Example: "E2.val" gives selfName "val" and selfRule "E2".
		selfName = name.substring(name.lastIndexOf(".")+1);
		selfRule = name.substring(0, name.lastIndexOf("."));

		// Indexposition der Produktion ermitteln
		tkn = new StringTokenizer(activeRule);
		// pos ends as the zero-based index of selfRule in activeRule, or stays -1.
		while (tkn.hasMoreTokens() && pos == -1) {
			if (tkn.nextToken().equals(selfRule))
				pos = i1;
			i1++;
		}	

		// Aktuellen Knoten ermitteln
		if (activeType) {
			if (pos == 0)
				elem = actTreeNode;
			else if (pos > 0)
				elem = actTreeNode.getSon(pos-1);
		} else {
			if (pos == 0)
				elem = actTreeNode.getParent();
			else if (pos > 0)
				elem = actTreeNode.getParent().getSon(pos-1);
		}
		attr = elem.getAttributes();
		// Attributwert ermitteln
		for (i2 = 0; i2 < attr.size(); i2++) 
			if (((String)((Vector)attr.elementAt(i2)).elementAt(0)).equals(selfName)) {
				// Auswerten, ob Wert in der Werteliste
				for (i3 = 0; i3 < values.size(); i3++) {
					// Attributwert verwenden
					sa = (StackAttribute)values.elementAt(i3);
					// A computed entry for this very node and slot takes precedence over the tree
					// slot and is consumed like the match above.
					if (sa.getTree() == elem && sa.getNumber() == i2) {
						// Stack-Attribute müssen gelöscht werden
						values.remove(sa);
						history.addElement(sa);
						return sa.getValue();
					}
				}
				return ((Vector)attr.elementAt(i2)).elementAt(3);
			}
		return null;
	}

	/**
	 * In automatic mode, when name equals the selfName that evaluate gave the entry at stackPos,
	 * the entry gets the value and state done, joins values, and stackPos moves past it, ending
	 * that stack step. Otherwise every attribute of actTreeNode named like the part after the last
	 * dot is marked done with the value; the symbol before the dot is not resolved.
	 */
	protected void set(String name, Object value) {

		Vector attr;
		String selfName = name.substring(name.lastIndexOf(".")+1);
		StackAttribute sa = null;
		
		if (stack.size() > stackPos)
			sa = (StackAttribute)stack.elementAt(stackPos);

		if (! evaluatePerHand && sa != null) {
			
			// Bei automatischer Berechnung Quelltext richtig interpretiert?
			if (sa.getSelfName() != null && sa.getSelfName().equals(name)) {
				sa.setValue(value);
				sa.setState("done");
				values.addElement(sa);
				stackPos++;
				return;
			}
			
		}
		
		// Wert als erledigt markieren
		attr = actTreeNode.getAttributes();
		for (int i = 0; i < attr.size(); i++)
			if (((String)((Vector)attr.elementAt(i)).elementAt(0)).equals(selfName)) {
				((Vector)attr.elementAt(i)).setElementAt("done", 2);
				((Vector)attr.elementAt(i)).setElementAt(value, 3);
			}
			
	}
	
	/**
	 * Advances the current tree by one step and returns "at work", "complete" or "cycle".
	 */
	public String nextStep() { return nextStep(tree); }
	
	/**
	 * Stops at the first result other than "at work", which is "complete" or "cycle".
	 */
	public String doAll() {
	
		String ret = "at work";
		
		while (ret.equals("at work"))
			ret = nextStep();
		return ret;

	}

	/**
	 * Inserts the subclass attributes before clearing, and sets firstStep so the next step reloads
	 * the root's attributes.
	 */
	public void reset() {
	
		insertAttributes();	
	
		firstStep = true;
		stack.clear();
		history.clear();
		values.clear();
		stackPos = 0;

	}
	
	/**
	 * Evaluates one attribute given as root.son.son:slot, where the first dotted token is skipped
	 * and each later one is a son index, so "x.1.0:2" is slot 2 of son 0 of son 1. If it is the
	 * entry at stackPos, the stack does the work: one step when already started, two otherwise.
	 * Else it is computed by hand only when its state begins with "ready".
	 */
	public void evaluate(String name)
	{
		EvaluatorTree elem = tree;
		StringTokenizer tkn = new StringTokenizer(name.substring(0, name.indexOf(":")), ".");
		if (tkn.hasMoreTokens()) tkn.nextToken();
		while (tkn.hasMoreTokens()) elem = elem.getSon(Integer.parseInt(tkn.nextToken()));
		
		int number = Integer.parseInt(name.substring(name.indexOf(":")+1));
		
		Vector attr = (Vector)elem.getAttributes().elementAt(number);
		if (stack.size() > stackPos)
		{			
			StackAttribute sa = (StackAttribute)stack.elementAt(stackPos);
			if (sa.getTree() == elem && sa.getNumber() == number)
			{
				if (sa.getState() == null || ! sa.getState().endsWith("started")) nextStep(tree);
				nextStep(tree);
				return;
			}
		}
		StackAttribute sa = new StackAttribute("", attr, "", elem, number);
		String state = sa.getState();
		if (state != null && state.startsWith("ready"))
		{
			// evaluatePerHand makes get skip the name search in values and makes set write into
			// the tree.
			evaluatePerHand = true;
			evaluate(sa);
			evaluatePerHand = false;
			// Records the previous state and the address so back can restore the slot.
			history.addElement(state+"+"+sa.getTree().getAddress()+":"+sa.getNumber());
		}
	}

	/**
	 * Undoes the most recent history entry; with an empty history it resets when a first step was
	 * made, since loading the root's attributes writes no history.
	 */
	public void back() {
	
		String act = null;
		int h = history.size(), number;
		EvaluatorTree elem;
		StackAttribute attr;
		
		if (h == 0) {
			if (! firstStep) reset();
			return;
		} else act = (String)history.elementAt(h-1);
		history.removeElementAt(h-1);
		// Undoes an evaluation: the entry returns to started with no value, and the
		// StackAttributes consumed since the previous marker go back into values.
		if (act.equals("under")) {
			// Hinter zurückgestellter Berechnung
			stackPos--;
			attr = (StackAttribute)stack.elementAt(stackPos);
			attr.setState("started");
			attr.setValue(null);
			values.remove(attr);
			if (manipulateMode) checkForReady(attr.getTree());
			// Zuvor verbrauchte Werte wieder in die Werteliste zurücklegen
			boolean again = true;
			while (again && history.size() > 0) {
				Object obj = history.elementAt(history.size()-1);
				if (obj instanceof StackAttribute) {
					history.removeElementAt(history.size()-1);
					values.addElement(obj);
				} else again = false;
			}
		} else if (act.equals("under2")) {
			// Hinter anderer zurückgestellter Berechnung:
			// Stackposition zurücksetzen, Wert aus der Werteliste
			// entfernen und den vorherigen Schritt ebenfalls zurücknehmen
			stackPos--;
			attr = (StackAttribute)stack.elementAt(stackPos);
			values.removeElement(attr);
			back();
		} else if (act.startsWith("above:")) {
			// Nächste Stufe entfernen
			number = Integer.parseInt(act.substring(6));
			// Removes the dependencies inserted above the attribute, which then returns to its
			// unstarted state.
			for (int i2 = 0; i2 < number; i2++)
				stack.removeElementAt(stackPos);
			((StackAttribute)stack.elementAt(stackPos)).setState(null);
			// The entry's state changed, so in hand mode the ready marks around its node are
			// refreshed.
			if (manipulateMode) checkForReady(((StackAttribute)stack.elementAt(stackPos)).getTree());
		} else if (act.startsWith("ready")) {
			// Handberechnung muss entfernt werden
			String state = act.substring(0, act.indexOf("+"));
			// The record has the form state+address:slot, as written by evaluate(String).
			String address = act.substring(act.indexOf("+")+1);
			int aNumber = Integer.parseInt(address.substring(address.indexOf(":")+1));
			elem = getTree(address.substring(0, address.indexOf(":")));
			((Vector)elem.getAttributes().elementAt(aNumber)).setElementAt(state, 2);
			((Vector)elem.getAttributes().elementAt(aNumber)).setElementAt(null, 3);
			checkForReady(elem);
			// Zuvor verbrauchte Werte wieder in die Werteliste zurücklegen
			boolean again = true;
			while (again && history.size() > 0) {
				Object obj = history.elementAt(history.size()-1);
				if (obj instanceof StackAttribute) {
					history.removeElementAt(history.size()-1);
					values.addElement(obj);
				} else again = false;
			}	
		}
		
	}

	/**
	 * Rechecks the parent and all of the parent's sons, which include the node, or the node itself
	 * when it is the root, and then the node's sons.
	 */
	private void checkForReady(EvaluatorTree tree) {

		if (tree.getParent() != null) {
			checkNodeIfPossible(tree.getParent());
			for (int i = 0; i < tree.getParent().getNumberOfSons(); i++)
				checkNodeIfPossible(tree.getParent().getSon(i));
		} else
			checkNodeIfPossible(tree);
		for (int i = 0; i < tree.getNumberOfSons(); i++) {
			checkNodeIfPossible(tree.getSon(i));
		}

	}
	
	/**
	 * Works on the entry at stackPos: a new entry, or a ready one in hand mode, is marked started
	 * and gets its dependencies pushed above it; a started entry is evaluated; a done entry moves
	 * to values and the next entry is handled in the same call.
	 */
	private String nextStep(EvaluatorTree tree)
	{
		if (tree == null) return "complete";
	
		Vector attr;
		StackAttribute sa;
		int number = 0;
		EvaluatorTree elem;

		// Wenn erster Schritt, Anfangselemente in den Stack bringen
		if (firstStep) {
			firstStep = false;
			// In hand mode the ready marks of the whole tree are refreshed before the stack is
			// built.
			if (manipulateMode) checkAllIfPossible(tree);
			attr = tree.getAttributes();
			// First step: the root's attributes with no state, in hand mode also the ready ones,
			// are put on the stack, index 0 on top.
			for (int i = attr.size()-1; i >= 0; i--)
				if (((Vector)attr.elementAt(i)).elementAt(2) == null || (manipulateMode && "ready".equals(((Vector)attr.elementAt(i)).elementAt(2)))) {
					sa = new StackAttribute("A1.a", (Vector)attr.elementAt(i), "A1 A2 A3",
						tree, i);
					stack.insertElementAt(sa, stackPos);
				}
			return "at work";
		} 

		// Ende ?
		if (stack.size() == stackPos)
			return "complete";

		sa = (StackAttribute)stack.elementAt(stackPos);		
		elem = sa.getTree();
		number = sa.getNumber();

		// Markieren, das es jetzt durchgenommen wird
		if (sa.getState() == null || (manipulateMode && sa.getState().equals("ready"))) {
			if (manipulateMode && sa.getState() != null && sa.getState().equals("ready"))
				sa.setState("ready&started");
			else sa.setState("started");
			// A fresh vector switches check into recording mode, so checkAttributeIfPossible,
			// through the subclass's checkIfPossible, collects this attribute's inputs instead of
			// testing them.
			dependencies = new Vector();
			checkAttributeIfPossible(elem, number);			
			int h = 0;
			// Inserting from last to first at stackPos leaves the first collected input on top:
			// for inputs [a, b], b is inserted, then a, giving a above b above the attribute.
			for (int i = dependencies.size()-1; i >= 0; i--) {
				StackAttribute da = (StackAttribute)dependencies.elementAt(i);
				// A started input is still waiting for its own inputs, so needing it again means
				// the dependencies form a loop.
				if (da.getState() != null && da.getState().equals("started"))
					return "cycle";
				stack.insertElementAt(da, stackPos);
				h++;
			}
			// Back to null so check tests done states again.
			dependencies = null;

			// Anzahl der neu eingefügten Abhängigkeiten für das
			// Zurücknehmen abspeichern
			history.addElement("above:"+h);

			return "at work";
		// Wenn Wert gleich fertig wird hier Anwendung der Funktion angestoßen
		} else if (sa.getState().equals("started") || sa.getState().equals("ready&started")) {
			// The entries above it have all been finished; the matching set call inside calculate
			// moves stackPos past this entry.
			evaluate(sa);
			history.addElement("under");
			return "at work";
		// Wenn Wert bereits fertig ist, Stackposition weiterstellen
		} else if (sa.getState().equals("done")) {
			// An entry that is already done needs no calculation; it is only made available to
			// get.
			values.addElement(sa);
			stackPos++;
			history.addElement("under2");
			return nextStep(tree);
		}
		return "at work";
	}

	/**
	 * Resolves an address such as "x.1.0" from the root: the first token is skipped and each later
	 * one is a son index.
	 */
	private EvaluatorTree getTree(String address) {

		EvaluatorTree node = tree;
		StringTokenizer tkn = new StringTokenizer(address, ".");
		if (tkn.hasMoreTokens()) tkn.nextToken();
		while (tkn.hasMoreTokens()) node = node.getSon(Integer.parseInt(tkn.nextToken()));
		return node;

	}

	/**
	 * Rebuilds activeRule, activeType and actSymbol for the entry's node, names the entry
	 * symbol.attribute so set can recognise it, and calls calculate with that name. Type "1" uses
	 * the node's own production with its symbol first; any other type uses the parent's production
	 * and the node's token in it.
	 */
	private EvaluatorTree evaluate(StackAttribute attr) {
		
		actTreeNode = attr.getTree();
		if (attr.getType().equals("1")) {
			activeType = true;
			activeRule = actTreeNode.getName();
			for (int i = 0; i < actTreeNode.getNumberOfSons(); i++)
				activeRule = activeRule+" "+actTreeNode.getSon(i).getName();
			activeRule = checkDoubleNames(activeRule);
			int pos = activeRule.indexOf(" ");
			if (pos == -1) actSymbol = activeRule; 
			else actSymbol = activeRule.substring(0, pos);			
		} else {
			activeType = false;
			activeRule = actTreeNode.getParent().getName();
			int pos = 0;
			for (int i = 0; i < actTreeNode.getParent().getNumberOfSons(); i++) {
				activeRule = activeRule+" "+actTreeNode.getParent().getSon(i).getName();
				if (actTreeNode.getParent().getSon(i) == actTreeNode) {
					pos = i;
				}
			}
			activeRule = checkDoubleNames(activeRule);
			StringTokenizer tkn = new StringTokenizer(activeRule);
			// Token pos+2 is the node's own symbol, since token 1 is the parent: parent E with
			// sons E and T gives "E1 E2 T", and for son 0 the loop stops on "E2".
			for (int i = 0; i < pos+2; i++) 
				actSymbol = tkn.nextToken();
		}

		attr.setSelfName(actSymbol+"."+attr.getName());
		attr.setSelfRule(activeRule);
	
		calculate(actSymbol+"."+attr.getName());

		// A new value can make attributes of the node, its parent, siblings and sons ready.
		if (manipulateMode) checkForReady(actTreeNode);

		return actTreeNode;
		
	}
		
	/**
	 * Rechecks every attribute of the subtree, depth first.
	 */
	private void checkAllIfPossible(EvaluatorTree tree) {

		checkNodeIfPossible(tree);
		for (int i = 0; i < tree.getNumberOfSons(); i++)
			checkAllIfPossible(tree.getSon(i));

	}

	private void checkNodeIfPossible(EvaluatorTree tree) {
	
		for (int i = 0; i < tree.getAttributes().size(); i++)
			checkAttributeIfPossible(tree, i);
			
	}
	
	/**
	 * Sets up the production for one attribute as evaluate(StackAttribute) does and asks
	 * checkIfPossible. While inputs are being collected the answer is ignored; otherwise the state
	 * gains the ready part when all inputs are done and loses it when not. Done attributes are
	 * left alone.
	 */
	private void checkAttributeIfPossible(EvaluatorTree tree, int number) {
	
		Vector attr = tree.getAttributes();
		Vector attrvec = (Vector)attr.elementAt(number);
		
		// Auswerten, ob es schon gemacht wurde;
		if (attrvec.elementAt(2) != null && attrvec.elementAt(2).equals("done")) {
			return;
		}
		
		if (attrvec.elementAt(1).equals("1")) {
			// Typ 1: Produktion des Knotens selbst verwenden
			activeType = true;
			activeRule = tree.getName();
			for (int i = 0; i < tree.getNumberOfSons(); i++)
				activeRule = activeRule+" "+tree.getSon(i).getName();
			activeRule = checkDoubleNames(activeRule);		
			actTreeNode = tree;	
			// Grammatik-Symbol suchen
			int pos1 = activeRule.indexOf(" ");
			if (pos1 == -1) actSymbol = activeRule; 
			else actSymbol = activeRule.substring(0, pos1);
		} else {
			// Sonst: Produktion des übergeordneten Knotens anschauen
			activeType = false;
			activeRule = tree.getParent().getName();
			int pos1 = 0;
			for (int i = 0; i < tree.getParent().getNumberOfSons(); i++) {
				activeRule = activeRule+" "+tree.getParent().getSon(i).getName();
				if (tree.getParent().getSon(i) == tree) {
					pos1 = i;
				}
			}
			activeRule = checkDoubleNames(activeRule);
			StringTokenizer tkn = new StringTokenizer(activeRule);
			for (int i = 0; i < pos1+2; i++) 
				actSymbol = tkn.nextToken();
			actTreeNode = tree;
		}

		if (dependencies != null) {
			checkIfPossible(actSymbol+"."+attrvec.elementAt(0));
		} else {
			if (checkIfPossible(actSymbol+"."+attrvec.elementAt(0))) {
				if (attrvec.elementAt(2) == null)
					attrvec.setElementAt("ready", 2);
				else if (attrvec.elementAt(2).equals("started"))
					attrvec.setElementAt("ready&started", 2);
			} else {
				if (attrvec.elementAt(2) != null && attrvec.elementAt(2).equals("ready"))
					attrvec.setElementAt(null, 2);
				else if (attrvec.elementAt(2) != null && attrvec.elementAt(2).equals("ready&started"))
					attrvec.setElementAt("started", 2);
			}
		}

	}
	
	/**
	 * Numbers every name that occurs more than once, in order, so each symbol of a production is
	 * unique: "E E T" becomes "E1 E2 T" and "S A A A" becomes "S A1 A2 A3"; names occurring once
	 * stay as they are.
	 */
	private String checkDoubleNames(String name) {

		Vector doubles = new Vector(), names = new Vector();
		StringTokenizer tkn = new StringTokenizer(name);
		String tkn2 = "";
		
		while (tkn.hasMoreTokens()) {
			tkn2 = tkn.nextToken();
			if (names.contains(tkn2))
				doubles.add(tkn2);
			names.add(tkn2);
		}
		
		for (int i = 0; i < doubles.size(); i++) {
			int cnt = 1;
			for (int i2 = 0; i2 < names.size(); i2++) {
				if (names.elementAt(i2).equals(doubles.elementAt(i))) {
					names.setElementAt(((String)doubles.elementAt(i))+cnt, i2);
					cnt++;
				}
			}
		}

		tkn2 = "";
		for (int i = 0; i < names.size(); i++)
			tkn2 = tkn2+names.elementAt(i)+" ";
		// Drops the space added after the last name.
		return tkn2.substring(0, tkn2.length()-1);
		
	}
		
	/**
	 * Resolves symbol.attribute like get. While inputs are collected it records the attribute as a
	 * StackAttribute and returns true, even when the node has no such attribute; otherwise it
	 * returns whether the state is done, and false when not found.
	 */
	protected boolean check(String name) {

		Vector attr;
		String selfRule = name.substring(0, name.lastIndexOf(".")),
			selfName = name.substring(name.lastIndexOf(".")+1);
		StringTokenizer tkn;
		EvaluatorTree elem = null;
		int pos = -1, number = 0;
		
		tkn = new StringTokenizer(activeRule);
		while (tkn.hasMoreTokens() && pos == -1) {
			if (tkn.nextToken().equals(selfRule))
				pos = number;
			number++;
		}
		
		// Aktuellen Knoten ermitteln
		if (activeType) {
			if (pos == 0)
				elem = actTreeNode;
			else if (pos > 0)
				elem = actTreeNode.getSon(pos-1);
		} else {
			if (pos == 0)
				elem = actTreeNode.getParent();
			else if (pos > 0)
				elem = actTreeNode.getParent().getSon(pos-1);
		}
		attr = elem.getAttributes();
		
		// Beim Sammeln der Abhängigkeiten wird das Attribut vorgemerkt,
		// sonst wird geprüft, ob es bereits berechnet ist
		if (dependencies != null) {
			for (int i = 0; i < attr.size(); i++)
				if (((String)((Vector)attr.elementAt(i)).elementAt(0)).equals(selfName)) {
					StackAttribute sa = new StackAttribute(name,
						(Vector)attr.elementAt(i), activeRule, elem, i);
					dependencies.addElement(sa);
					return true;
				}
			return true;
		} else {
			for (int i = 0; i < attr.size(); i++)
				if (((String)((Vector)attr.elementAt(i)).elementAt(0)).equals(selfName))
					return ((Vector)attr.elementAt(i)).elementAt(2) != null &&
						((Vector)attr.elementAt(i)).elementAt(2).equals("done");
		}
		return false;
		
	}
	
	// Diese Methoden müssen von Subklassen implementiert werden.
	protected abstract boolean checkIfPossible(String name);
	
	/**
	 * Receives symbol.attribute of the entry being evaluated; a set call with that same name is
	 * what advances stackPos.
	 */
	protected abstract void calculate(String name);
	
	public EvaluatorTree getTree() {
	
		return tree;
		
	}
	
	/**
	 * Hands out the registered list itself, so changes to it affect getType.
	 */
	public Vector getAttributes() {
	
		return attributes;
		
	}
	
	/**
	 * Clears all progress, then runs until complete or a cycle.
	 */
	public String start() {
	
		reset();
		return doAll();
	
	}

	/**
	 * Removes hand-mode marks across the subtree: ready becomes null and ready&started becomes
	 * started, while done stays.
	 */
	private void clearReadyStates(EvaluatorTree tree) {

		Vector attr = tree.getAttributes();
		String state;
		for (int i = 0; i < attr.size(); i++) {
			state = (String)((Vector)attr.elementAt(i)).elementAt(2);
			if (state != null)
				if (state.equals("ready"))
					((Vector)attr.elementAt(i)).setElementAt(null, 2);
				else if (state.equals("ready&started"))
					((Vector)attr.elementAt(i)).setElementAt("started", 2);
		}
		for (int i = 0; i < tree.getNumberOfSons(); i++)
			clearReadyStates(tree.getSon(i));

	}
		
	/**
	 * Returns the new setting; entering marks every computable attribute ready, and leaving
	 * removes those marks.
	 */
	public boolean switchHandMode() {
	
		if (manipulateMode) {
			clearReadyStates(tree);
			manipulateMode = false;
			return false;
		} else {
			manipulateMode = true;
			checkAllIfPossible(tree);
			return true;
		}
	
	}

}
