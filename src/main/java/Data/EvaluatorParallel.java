package Data;

import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Base of an attribute evaluator over an EvaluatorTree. Each node attribute is a Vector of name,
 * type ("1" up, "0" down), state (null, "ready" or "done") and value. Attributes whose inputs are
 * known wait on values. Evaluated ones go onto history, so back() can undo them in reverse order.
 * activeRule, activeType, actSymbol and actTreeNode are shared context read by get, set, check,
 * checkIfPossible and calculate. They must be set for the attribute in hand right before those
 * run.
 */
public abstract class EvaluatorParallel implements EvaluatorAction {

    /**
     * An Vector containing all attributes (String, type) of all syntaxdefinitions.
     * If a EvaluatorTree-Instance is initiallized it becomes all this attributes.
     */
    private Vector attributes = new Vector();

    /**
     * A Stack of StackAttribute-instances. It contains all attributes belonging to nodes
     * which can be calculated at this time.
     */
    private Stack values;

    /**
     * The active rule (syntaxdefinition) which is used by evaluate.
     */
    protected String activeRule;

    /**
     * The actual symbol for calculating.
     */
    private String actSymbol;

    /**
     * The actual typ of calulating-mode.
     */
    private boolean activeType = true;

    /**
     * The actual EvaluatorTree-node which must be calculated.
     */
    private EvaluatorTree actTreeNode;

    /**
     * The EvaluatorTree which must be evaluated.
     */
    protected EvaluatorTree tree;

    /**
     * The history of evaluated attributes.
     */
    private Stack history;

    /**
     * Offers the first step of evaluation.
     */
    private boolean firstStep = true;

    /**
     * Constructor with parameter tree.
     * This constuctor call addAttributes and setTree with the parameter
     * and initalize an Instance of EvaluatorParallel.
     * <br><br>
     * values Stack<br>
     * history Stack
     * 
     * @param tree EvaluatorTree for evaluating.
     */
    public EvaluatorParallel(EvaluatorTree tree) {
        // this() registers the attributes first; setTree then runs insertAttributes, whose getType
        // lookups need them.
        this();
        setTree(tree);
    }

    /**
     * Constructor without parameter.
     * This constructor call addAttributes and
     * initialize an instance of EvaluatorParallel.
     * <br><br>
     * values Stack<br>
     * history Stack
     */
    public EvaluatorParallel() {
        this.values = new Stack();
        this.history = new Stack();
        // addAttributes is a subclass method called from this constructor, so as in any Java
        // superclass constructor it runs before the subclass's own field initialisers and
        // constructor body.
        addAttributes();
    }

    /**
     * Abstract method for adding all attributes to the attributes Vector.
     * This method must be implemented in a subclass.
     * Example: <br>
     * <br>
     * addAttribute("eval","0");
     */
    protected abstract void addAttributes();

    /**
     * Generic method for adding one attribute to attributes
     * with a name and type.
     * 
     * @param name Name of Attribute
     * @param type Type of Attribute
     */
    protected void addAttribute(String name, String type) {
        // Each entry is a two-element Vector of name and type; getType compares the type with "1".
        Vector att = new Vector();
        att.add(name);
        att.add(type);
        attributes.add(att);
    }

    /**
     * setTree sets the tree of parameter tree to the active tree
     * and call the method insertAttribute to insert all attributes in this node.
     * 
     * @param tree EvaluatorTree for evaluating.
     */
    public void setTree(EvaluatorTree tree) {
        this.tree = tree;
        insertAttributes();
    }

    /**
     * setTree makes the Tree from a textstring for the active tree.
     *
     * Every node is written on its own line, indented by two more spaces
     * than its parent. A node name may be followed by a string attribute:
     * <nodename> - string: "<value>"
     * Inside the value a doubled quote stands for one quote.
     *
     * @param  treeString  the string from which the tree is initialized.
     */
    public void setTree(String treeString) {
        // numberOfSpaces is the number of spaces in front of new word.
        int numberOfSpaces = 0;
        // automatanode is the actual position in the generating automaton.
        int automatanode = 0;
        // actString is the string which is reading by the automaton.
        String actString = "";
        // attvalueString is the actual string which is added in the string-attribute of the node.
        String attvalueString = "";
        // evtree is the new EvaluatorTree.
        EvaluatorTree evtree = null;
        // treepos is the indentation of the last added node.
        int treepos = 0;

        this.tree = null;

        // The text is read by a small automaton over single characters. State 0 counts leading
        // spaces; tabs and other control characters are ignored there and do not count as
        // indentation. State 1 reads the node name. States 2 to 12 read the string marker, 13
        // collects the value and 14 decides whether a quote closed it or was doubled. A node is
        // only added once a control character ends its name or a character after the closing quote
        // ends its value, so a line end is added after the last line.
        treeString = treeString + "\n";
        for (int i = 0; i < treeString.length(); i++) {
            char actualChar = treeString.charAt(i);
            // A line end in states 2 to 12 ends the line as it does in state 1.
            if (automatanode > 1 && automatanode < 13 && actualChar < ' ') {
                automatanode = 1;
            }
            switch (automatanode) {
                // State 0: empty position - only spaces until now
                case 0:
                    if (actualChar == ' ') {
                        numberOfSpaces++;
                    } else if (actualChar > ' ') {
                        automatanode = 1;
                        actString = actString + actualChar;
                    }
                    break;
                // State 1: reading actstring
                case 1:
                    // no spaces
                    if (actualChar > ' ') {
                        actString = actString + actualChar;
                    } // enter
                    else if (actualChar < ' ') {
                        automatanode = 0;
                        // Any line without indentation starts a new root and replaces this.tree,
                        // dropping the nodes read before it.
                        if (numberOfSpaces == 0) { // Root
                            this.tree = new EvaluatorTree(actString);
                            evtree = this.tree;
                            treepos = 0;
                        } else { //is not Root
                            EvaluatorTree addTree = new EvaluatorTree(actString);
                            //added as "son"
                            if (numberOfSpaces == treepos + 2) {
                                evtree.addSon(addTree);
                            } // Added as "son-son". There must be at least one "father".
                            else if (numberOfSpaces <= treepos) {
                                // A line at the same or a smaller indentation climbs (treepos -
                                // numberOfSpaces) / 2 + 1 parents from the last node. After a node
                                // at 4 spaces, a line at 2 spaces climbs twice, to the root, and
                                // becomes its son.
                                for (int j = 0; j <= (treepos - numberOfSpaces); j = j + 2) {
                                    evtree = evtree.getParent();
                                }
                                evtree.addSon(addTree);
                            }
                            evtree = addTree;
                            treepos = numberOfSpaces;
                        }
                        numberOfSpaces = 0;
                        actString = "";
                        attvalueString = "";
                    } // a space follows the node name
                    else {
                        automatanode = 2;
                    }
                    break;
                // State 2: a string attribute of the node follows
                case 2:
                    // States 2 to 12 each wait for one expected character and skip anything else
                    // but a line end, so "-", " ", "string", ":", " " and the opening quote are
                    // only matched in order, loosely.
                    if (actualChar == '-') {
                        automatanode = 3;
                    }
                    break;
                case 3:
                    if (actualChar == ' ') {
                        automatanode = 4;
                    }
                    break;
                case 4:
                    if (actualChar == 's') {
                        automatanode = 5;
                    }
                    break;
                case 5:
                    if (actualChar == 't') {
                        automatanode = 6;
                    }
                    break;
                case 6:
                    if (actualChar == 'r') {
                        automatanode = 7;
                    }
                    break;
                case 7:
                    if (actualChar == 'i') {
                        automatanode = 8;
                    }
                    break;
                case 8:
                    if (actualChar == 'n') {
                        automatanode = 9;
                    }
                    break;
                case 9:
                    if (actualChar == 'g') {
                        automatanode = 10;
                    }
                    break;
                case 10:
                    if (actualChar == ':') {
                        automatanode = 11;
                    }
                    break;
                case 11:
                    if (actualChar == ' ') {
                        automatanode = 12;
                    }
                    break;
                case 12:
                    if (actualChar == '"') {
                        automatanode = 13;
                    }
                    break;
                // Now the string follows
                case 13:
                    // A quote ends the value only if the next character is not another quote.
                    if (actualChar == '"') {
                        automatanode = 14;
                    } else {
                        attvalueString = attvalueString + actualChar;
                    }
                    break;
                case 14:
                    // A doubled quote adds one quote and resumes reading the value, so "a""b"
                    // yields a"b.
                    if (actualChar == '"') {
                        automatanode = 13;
                        attvalueString = attvalueString + actualChar;
                    } else {
                        // Any other character ends the value and is consumed, so a line end right
                        // after the closing quote also ends the node's line.
                        automatanode = 0;
                        // The parsed attribute is stored already "done" with its value, so the
                        // evaluator never schedules it. It is added directly, without the
                        // same-name replacement of EvaluatorTree.addAttribute.
                        Vector stringAttribute = new Vector();
                        stringAttribute.addElement("string"); // Name of Attribute
                        stringAttribute.addElement("0"); //Type of rule
                        stringAttribute.addElement("done"); //State
                        stringAttribute.addElement(attvalueString);
                        if (numberOfSpaces == 0) { // Root
                            this.tree = new EvaluatorTree(actString);
                            this.tree.getAttributes().addElement(stringAttribute);
                            evtree = this.tree;
                            treepos = 0;
                        } else { //is not Root
                            EvaluatorTree addTree = new EvaluatorTree(actString);
                            addTree.getAttributes().addElement(stringAttribute);

                            //added as new "son"
                            if (numberOfSpaces == treepos + 2) {
                                evtree.addSon(addTree);
                            } // added as "son-son"
                            else if (numberOfSpaces <= treepos) {
                                for (int j = 0; j <= (treepos - numberOfSpaces); j = j + 2) {
                                    evtree = evtree.getParent();
                                }
                                evtree.addSon(addTree);
                            }
                            evtree = addTree;
                            treepos = numberOfSpaces;
                        }
                        numberOfSpaces = 0;
                        actString = "";
                        attvalueString = "";
                    }
                    break;
            }
        }
        // Clears both stacks and runs insertAttributes on the new tree, so the next step starts
        // with a full scan.
        reset();
    }

    /**
     * Abstract method for inserting all rules and values into the tree.
     * This method must be implemented in a subclass with calls of
     * insertAttribute.
     */
    protected abstract void insertAttributes();

    /**
     * Inserting all attributes into tree recursively.
     * 
     * @param tree Active Tree
     * @param name Name of Rule
     * @param target Name of target
     */
    protected void insertAttribute(EvaluatorTree tree, String name, String target) {
        // Adds target to every node called name anywhere in the subtree.
        // EvaluatorTree.addAttribute replaces an attribute of the same name, so a repeated call
        // resets its state and value to null.
        if (tree.getName().equals(name)) {
            tree.addAttribute(target, getType(target));
        }
        for (int i = 0; i < tree.getNumberOfSons(); i++) {
            insertAttribute(tree.getSon(i), name, target);
        }
    }

    /**
     * Getting the type of an attribute.
     * 
     * @param target Attribute
     * @return type  Type of Attribute
     */
    private boolean getType(String target) {
        // Maps a registered type for EvaluatorTree.addAttribute. "1" gives true, which is stored
        // as "0"; any other type gives false, stored as "1". Names never registered also give
        // true.
        for (int i = 0; i < attributes.size(); i++) {
            if (((String) ((Vector) (attributes.elementAt(i))).elementAt(0)).equals(target)) {
                return ((String) ((Vector) (attributes.elementAt(i))).elementAt(1)).equals("1");
            }
        }
        return true;
    }

    /**
     * Getting the Value from an attribute with path, a String of
     * which the Object is wished.
     * Is equal the getValueOf-method of EvaluatorTree, but is extended by the naming of the rule/node.
     * This can be used for example in the method calculate.
     * 
     * @param path Path in EvaluatorTree-Instance
     */
    protected Object get(String path) {
        // target is last word behind the last point
        String target = path.substring(path.lastIndexOf(".") + 1);
        // ruleName is the symbol in front of the last point
        String ruleName = path.substring(0, path.lastIndexOf("."));
        // nodeIndex is the position of ruleName in the active rule, or -1.
        int nodeIndex = -1;
        // path is "symbol.attribute", where symbol is a token of activeRule after
        // checkDoubleNames, e.g. "A2.val" in rule "S A1 A2"; token 0 is the rule's left side. A
        // path without a dot makes substring throw. A symbol not in activeRule leaves actNode
        // null, and getAttributes then throws.
        StringTokenizer tokenRuleName = new StringTokenizer(activeRule);
        int i = 0;
        while (tokenRuleName.hasMoreTokens() && nodeIndex == -1) {
            String actToken = tokenRuleName.nextToken();
            if (actToken.equals(ruleName)) {
                nodeIndex = i;
            }
            i++;
        }
        // Recall attributes.
        EvaluatorTree actNode = null;
        // In up mode the left side is actTreeNode and token k is its son k-1. In down mode the
        // left side is actTreeNode's parent and token k is that parent's son k-1, one of which is
        // actTreeNode.
        if (activeType) {
            // same attributes as actTreeNode
            if (nodeIndex == 0) {
                actNode = actTreeNode;
            } // eather get attributes of Son(nodeindex-1)
            else if (nodeIndex > 0) {
                actNode = actTreeNode.getSon(nodeIndex - 1);
            }
        } else {
            if (nodeIndex == 0) { // same attributes as rule
                actNode = actTreeNode.getParent();
            } // eather get attributes of Son(nodeindex-1)
            else if (nodeIndex > 0) {
                actNode = actTreeNode.getParent().getSon(nodeIndex - 1);
            }
        }
        // Returns the value slot of the first attribute with that name, or null if the node has
        // none; null also means not yet computed, which check tells apart.
        Vector actVector = actNode.getAttributes();
        for (int j = 0; j < actVector.size(); j++) {
            if (((String) ((Vector) actVector.elementAt(j)).elementAt(0)).equals(target)) {
                return ((Vector) actVector.elementAt(j)).elementAt(3);
            }
        }
        return null;
    }

    /**
     * Setting the value at path and marking it as done; used by calculate.
     * This attribute is equal with the setValueOf-method from the EvaluatorTree,
     * but is extended by the naming if the rule/node.
     * This can be used in the method calculate.
     * 
     * @param target Path in EvaluatorTree-Instance
     * @param value Value of Object
     */
    protected void set(String target, Object value) {
        // target is the string behind the last point
        target = target.substring(target.lastIndexOf(".") + 1);
        // setting the new value
        Vector actVector = actTreeNode.getAttributes();
        // Only the name after the last dot is used: the value always goes into actTreeNode,
        // whatever symbol the path names. Every entry with that name is marked "done".
        for (int i = 0; i < actVector.size(); i++) {
            if (((String) ((Vector) actVector.elementAt(i)).elementAt(0)).equals(target)) {
                ((Vector) actVector.elementAt(i)).setElementAt("done", 2);
                ((Vector) actVector.elementAt(i)).setElementAt(value, 3);
            }
        }
    }

    /**
     * nextStep is executing the next calculating step.
     * 
     * @return a String with the following possible states:
     * <br><br>
     * at work:   The next step was executed.<br>
     * complete:  All values are calculated.<br>
     * cycle:     There is a cycle in the grammar graph and not all values are calculated.<br>
     */
    public String nextStep() {
        // Nothing left to evaluate means the tree is either finished or still has attributes that
        // never became possible, reported as "cycle".
        if (nextStep(tree) == null) {
            if (!checkIfTreeIsReady(tree)) {
                return "cycle";
            }
            return "complete";
        }
        return "at work";
    }

    /**
     * Performing all calculation steps. Internally it is used nextStep()
     * in a loop until it returns "complete" or cycle.
     * 
     * @return a String with the following possible states:
     * <br><br>
     * complete:  All values are calculated.<br>
     * cycle:     There is a cycle in the grammar graph and not all values are calculated.<br>
     */
    public String doAll() {
        String exitstate = "at work";
        // nextStep returns only "at work", "complete" or "cycle", so this ends on one of the last
        // two.
        while (exitstate.equals("at work")) {
            exitstate = nextStep();
        }
        return exitstate;
    }

    /**
     * Resetting the process. All values and states of all nodes and attributes
     * are deleted. The Tree is reinitialized with all values and attributes.
     */
    public void reset() {
        // insertAttributes re-adds every attribute, which replaces it with null state and value;
        // firstStep makes the next step rescan the whole tree.
        history.clear();
        values.clear();
        insertAttributes();
        firstStep = true;
    }

    /**
     * Ignoring work order and evaluate attribute with address.
     *
     * Example:
     * "0.0.6:0"
     * This is the address of the root with son 0 with son 6 with attribute 0.
     * Only attributes in state "ready" are evaluated.
     *
     * @param  address  the address of the attribute
     */
    public void evaluate(String address) {
        // actNode is the node where it works at this time.
        EvaluatorTree actNode = tree;
        // For "0.0.6:0" the part before ':' is split on '.', and the first token, the root, is
        // skipped. Each further number selects a son, reaching root.son(0).son(6), and the number
        // after ':' indexes that node's attribute Vector. An address without ':' makes substring
        // throw.
        StringTokenizer tokenNodes = new StringTokenizer(address.substring(0, address.indexOf(":")), ".");
        if (tokenNodes.hasMoreTokens()) {
            tokenNodes.nextToken();
        }
        while (tokenNodes.hasMoreTokens()) {
            actNode = actNode.getSon(Integer.parseInt(tokenNodes.nextToken()));
        }
        int attributeID = Integer.parseInt(address.substring(address.indexOf(":") + 1));
        Vector actAttributes = (Vector) actNode.getAttributes().elementAt(attributeID);
        // Attributes in any state other than "ready" are ignored; a ready one goes through the
        // same evaluation as in nextStep, history included.
        if (actAttributes.elementAt(2) != null) {
            if (actAttributes.elementAt(2).equals("ready")) {
                evaluate(new StackAttribute("", actAttributes, "", actNode, attributeID));
            }
        }
    }

    /**
     * Back one step. State of Object becomes ready.
     */
    public void back() {
        // The history of calculated values is empty
        if (history.isEmpty()) {
            // still ready.
            if (!firstStep) {
                // With an empty history, undoing the first scan is all that is left, so reset
                // returns to the start; before the first step nothing happens.
                reset();
            }
            return;
        }
        // read back the value from the history of calculated values.
        StackAttribute value = (StackAttribute) history.pop();
        // History is popped in reverse order, so attributes evaluated after this one have already
        // been undone by earlier calls.
        value.setState("ready");
        // delete the value - internal - otherwise two values are at the same place
        value.setValue(null);
        // add the attribute in values.
        this.values.push(value);
        // It is now on top of values, so nextStep pops it first unless its state changes.
        EvaluatorTree back = value.getTree();
        // set values, which can now calculated is, if node
        // the same worktype like the step after the call.
        if (back.getParent() != null) {
            // Rechecks the same neighbourhood evaluate does, so attributes that became ready
            // through the undone value drop back to a null state.
            checkNodeIfPossible(back.getParent());
            for (int j = 0; j < back.getParent().getNumberOfSons(); j++) {
                checkNodeIfPossible(back.getParent().getSon(j));
            }
        } else {
            checkNodeIfPossible(back);
        }
        for (int j = 0; j < back.getNumberOfSons(); j++) {
            checkNodeIfPossible(back.getSon(j));
        }
    }

    /**
     * nextStep is executing the next calculating step and returning the
     * node which was calculated.
     * 
     * @param tree EvaluatorTree for evaluating
     * @return The calculated node, or null if nothing is left to calculate.
     */
    private EvaluatorTree nextStep(EvaluatorTree tree) {
        // The first call only scans the tree and evaluates nothing; returning the non-null root
        // makes nextStep() report "at work".
        if (firstStep) {
            firstStep = false;
            // in the first step set values, which can now calculated is.
            checkAllIfPossible(tree);
            return tree;
        }
        // check, if there is a value available
        if (values.isEmpty()) {
            return null;
        }
        // take the next value, skipping values without state or with state "done".
        StackAttribute value = (StackAttribute) values.pop();
        // Entries can be stale, e.g. pushed, later put back to null by checkNodeIfPossible, or
        // already evaluated; such entries are dropped.
        while (value.getState() == null || value.getState().equals("done")) {
            // no more value, return null
            if (values.isEmpty()) {
                return null;
            }
            value = (StackAttribute) values.pop();
        }
        // evaluate value and write value of the after nodes.
        return evaluate(value);
    }

    /**
     * Evaluate value and write value of the after nodes (in the tree).
     * Returning the node.
     * 
     * @param value Value of Tree
     * @return The actual Node.
     */
    private EvaluatorTree evaluate(StackAttribute value) {
        // actNode is the node which should execute, which it works
        EvaluatorTree actNode = value.getTree();

        // check, if mode is up (a type In Vector==1)
        if (value.getType().equals("1")) {
            // Type "1" (up): the rule is the node followed by its sons, and the symbol worked on
            // is the first token, the node's own possibly numbered name.
            activeType = true;
            // open rule with the names of all actNode and all sons.

            activeRule = actNode.getName();
            for (int i = 0; i < actNode.getNumberOfSons(); i++) {
                activeRule = activeRule + " " + actNode.getSon(i).getName();
            }

            // add numbers to characters, so there are no double names
            activeRule = checkDoubleNames(activeRule);


            // Symbol, which works -> the root
            this.actTreeNode = actNode;

            int blankpos = activeRule.indexOf(" ");
            if (blankpos == -1) {
                actSymbol = activeRule;
            } else {
                actSymbol = activeRule.substring(0, blankpos);
            }
        } // else -> mode is down (a type In Vector==0)
        else {
            // Type "0" (down): the rule is the parent followed by all its sons. The root has no
            // parent, so a down attribute there makes getParent().getName() throw.
            activeType = false;
            // open rule with the names of all brothers and actNode.
            activeRule = actNode.getParent().getName();
            int pos = 0;
            for (int i = 0; i < actNode.getParent().getNumberOfSons(); i++) {
                activeRule = activeRule + " " + actNode.getParent().getSon(i).getName();
                if (actNode.getParent().getSon(i) == actNode) {
                    pos = i;
                }
            }

            // add numbers to characters, so there are no double names
            activeRule = checkDoubleNames(activeRule);

            // position of the actual node in activeRule.
            StringTokenizer tokenizer = new StringTokenizer(activeRule);
            // The parent is token 0 and son i is token i+1, so pos + 2 calls leave actSymbol at
            // this node's possibly numbered name; the third son in "S A1 A2 A3" gives "A3".
            for (int i = 0; i < pos + 2; i++) {
                actSymbol = tokenizer.nextToken();
            }

            // symbol, which works -> actNode
            this.actTreeNode = actNode;
        }
        // Calculating
        calculate(actSymbol + "." + value.getName());

        // putting value into the history
        history.push(value);

        // set values, which can now calculated is.
        if (actNode.getParent() != null) {
            // calculate must have run before this point, since each checkNodeIfPossible overwrites
            // activeRule, activeType, actSymbol and actTreeNode. The parent, every son of the
            // parent (this node included) and this node's sons cover all rules that mention this
            // node. Only their attributes can have become possible. The root has no parent, so
            // only it and its sons are rechecked.
            checkNodeIfPossible(actNode.getParent());
            for (int j = 0; j < actNode.getParent().getNumberOfSons(); j++) {
                checkNodeIfPossible(actNode.getParent().getSon(j));
            }
        } else {
            checkNodeIfPossible(actNode);
        }
        for (int j = 0; j < actNode.getNumberOfSons(); j++) {
            checkNodeIfPossible(actNode.getSon(j));
        }
        return actNode;
    }

    /**
     * Inspekt the node totally.
     * 
     * @param orgNode The origin node.
     */
    private void checkAllIfPossible(EvaluatorTree orgNode) {
        // Preorder over the whole tree; used only by the first step.
        checkNodeIfPossible(orgNode);
        for (int i = 0; i < orgNode.getNumberOfSons(); i++) {
            checkAllIfPossible(orgNode.getSon(i));
        }
    }

    /**
     * Inspekt just this node for the active attributes.
     * 
     * @param actTreeNode The Node where the attributes to be inspektet.
     */
    private void checkNodeIfPossible(EvaluatorTree actTreeNode) {
        // check all attribute from actNode, if they can calculated
        for (int j = 0; j < actTreeNode.getAttributes().size(); j++) {
            // Attributes already "done" are never rechecked. For every other one the rule context
            // is built as in evaluate, because checkIfPossible, and check or get inside it,
            // resolve names against it. Afterwards the fields hold the context of the last
            // attribute checked.
            Vector checkVector = (Vector) actTreeNode.getAttributes().elementAt(j);
            if (checkVector.elementAt(2) == null || !checkVector.elementAt(2).equals("done")) {
                // check mode
                if (checkVector.elementAt(1).equals("1")) {
                    activeType = true;
                    // open rule with the names of all actNode and all sons.
                    activeRule = actTreeNode.getName();
                    for (int i = 0; i < actTreeNode.getNumberOfSons(); i++) {
                        activeRule = activeRule + " " + actTreeNode.getSon(i).getName();
                    }

                    // add numbers to characters, so there are no double names
                    activeRule = checkDoubleNames(activeRule);

                    // symbol, which works -> the root
                    this.actTreeNode = actTreeNode;

                    int blankpos = activeRule.indexOf(" ");
                    if (blankpos == -1) {
                        actSymbol = activeRule;
                    } else {
                        actSymbol = activeRule.substring(0, blankpos);
                    }
                } else {
                    activeType = false;
                    // open rule with the names of all brothers and actNode.
                    activeRule = actTreeNode.getParent().getName();
                    int pos = 0;
                    for (int i = 0; i < actTreeNode.getParent().getNumberOfSons(); i++) {
                        activeRule = activeRule + " " + actTreeNode.getParent().getSon(i).getName();
                        if (actTreeNode.getParent().getSon(i) == actTreeNode) {
                            pos = i;
                        }
                    }

                    // add numbers to characters, so there are no double names
                    activeRule = checkDoubleNames(activeRule);

                    // position of the actual node in activeRule.
                    StringTokenizer tokenizer = new StringTokenizer(activeRule);
                    for (int i = 0; i < pos + 2; i++) {
                        actSymbol = tokenizer.nextToken();
                    }

                    // symbol, which works -> actNode
                    this.actTreeNode = actTreeNode;
                }
                // A "ready" attribute is not pushed twice. One that is no longer possible is put
                // back to null, even if its entry is still on values; it is pushed again once it
                // becomes possible.
                if (checkIfPossible(actSymbol + "." + checkVector.elementAt(0))) {
                    // add value at the end of values-Vector, if not there
                    if (checkVector.elementAt(2) == null) {
                        checkVector.setElementAt("ready", 2);
                        values.push(new StackAttribute(actSymbol + "." + checkVector.elementAt(0), checkVector, activeRule, actTreeNode, j));
                    }
                } // not calculable - clear the state
                else {
                    checkVector.setElementAt(null, 2);
                }
            }
        }
    }

    /**
     * Checking for identical names - adding numbers.
     * The result is checked through nextToken.
     * 
     * @param activerule The active Rule (Grammar)
     * @return The new active rule
     */
    private String checkDoubleNames(String activerule) {
        // Every occurrence of a repeated name is numbered from 1 in order, the first included: "S
        // A B A" becomes "S A1 B A2" and "E E E" becomes "E1 E2 E3". Unique names stay as they
        // are, and rule names in get, set, check and calculate must use this form.
        Vector doubleNames = new Vector();
        Vector names = new Vector();
        String result;
        StringTokenizer tokenizer = new StringTokenizer(activerule);
        while (tokenizer.hasMoreTokens()) {
            String actString = tokenizer.nextToken();
            if (names.contains(actString)) {
                doubleNames.add(actString);
            }
            names.add(actString);
        }
        for (int i = 0; i < doubleNames.size(); i++) {
            int number = 1;
            for (int j = 0; j < names.size(); j++) {
                if (names.elementAt(j).equals(doubleNames.elementAt(i))) {
                    names.setElementAt(((String) doubleNames.elementAt(i)) + number, j);
                    number++;
                }
            }
        }

        result = "";
        for (int i = 0; i < names.size(); i++) {
            result = result + names.elementAt(i) + " ";
        }
        // Drops the space appended after the last name.
        result = result.substring(0, result.length() - 1);

        // Return new active rule
        return result;
    }

    /**
     * Checking, if this attribute is fully evaluated.
     * This is equal with the method getStateOf of EvaluatorTree, but is extended by the naming if the rule/node.
     * This can be used for example in the method calculate.
     * 
     * @param target Path of target
     * @return true, if Attribute is calculated, otherwise false.
     */
    protected boolean check(String target) {
        // target is last word behind the last point
        String origtarget = target.substring(target.lastIndexOf(".") + 1);

        // ruleName is the symbol in front of the last point
        String ruleName = target.substring(0, target.lastIndexOf("."));

        // Check if the ruleName contains a node in the active rule.
        int nodeIndex = -1;
        // Resolves target as get does and is true only when the attribute's state is "done". An
        // attribute the node lacks gives false; a symbol not in activeRule makes getAttributes
        // throw.
        StringTokenizer tokenRuleName = new StringTokenizer(activeRule);
        int i = 0;
        while (tokenRuleName.hasMoreTokens() && nodeIndex == -1) {
            String actToken = tokenRuleName.nextToken();
            if (actToken.equals(ruleName)) {
                nodeIndex = i;
            }
            i++;
        }

        // Recall attributes.
        EvaluatorTree actNode = null;
        if (activeType) {
            // same attributes as actTreeNode
            if (nodeIndex == 0) {
                actNode = actTreeNode;
            } // eather get attributes of Son(nodeindex-1)
            else if (nodeIndex > 0) {
                actNode = actTreeNode.getSon(nodeIndex - 1);
            }
        } else {
            if (nodeIndex == 0) { // same attributes as rule
                actNode = actTreeNode.getParent();
            } // eather get attributes of Son(nodeindex-1)
            else if (nodeIndex > 0) {
                actNode = actTreeNode.getParent().getSon(nodeIndex - 1);
            }
        }
        for (int j = 0; j < actNode.getAttributes().size(); j++) {
            if (((String) ((Vector) actNode.getAttributes().elementAt(j)).elementAt(0)).equals(origtarget)) {
                if (((Vector) actNode.getAttributes().elementAt(j)).elementAt(2) != null && ((Vector) actNode.getAttributes().elementAt(j)).elementAt(2).equals("done")) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Checking whether the whole tree is evaluated.
     * 
     * @param tree The EvaluatorTree
     * @return true, if tree is completly evaluated, otherwise false
     */
    private boolean checkIfTreeIsReady(EvaluatorTree tree) {
        // check, if all attributes are done
        Vector tmpAttributes = tree.getAttributes();
        for (int i = 0; i < tmpAttributes.size(); i++) {
            Vector actualAttribute = ((Vector) tmpAttributes.elementAt(i));

            // A null state counts as unfinished as well.
            if (actualAttribute.elementAt(2) == null || !actualAttribute.elementAt(2).equals("done")) {
                return false;
            }
        }

        // all sons:
        for (int i = 0; i < tree.getNumberOfSons(); i++) {
            if (!checkIfTreeIsReady(tree.getSon(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Method for deciding if the attribute is allocate for getting values.
     * 
     * @param attribute Nodename and attribute as String.
     * @return true, if Attribute is allocated, otherwise false.
     */
    protected abstract boolean checkIfPossible(String attribute);

    /**
     * Abstract method where all syntax rules are implemented.
     * EvaluatorTree needs both types
     * (up = synthesized attributes, down = inherited attributes),
     * when setting the values.
     * With a lot of getValueOf() in one syntaxrule could be
     * a lot of Work. The methods get and set, which providing both types
     * with one single method.
     * This function is called by evaluate.
     * Example:<br><br>
     * if (activeRule.equals("Z nT"))<br>
     * {<br>
     *   double wert = ((Double) (get("nT.Gesamtbaumasse"))).doubleValue();<br>
     *   wert *= 1000;<br>
     *   set("nT.Kohlenstoff",new Double(wert));<br>
     * }<br>
     * else if...<br>
     * <br>
     * @param ruleName Name of the attribute in the tree and of the rule.
     */
    protected abstract void calculate(String ruleName);

    /**
     * Get EvaluatorTree.
     * 
     * @return tree EvaluatorTree for evaluating.
     */
    public EvaluatorTree getTree() {
        return tree;
    }

    /**
     * Get Vector with attributes.
     * 
     * @return attributes Vector with attributes
     */
    public Vector getAttributes() {
        return attributes;
    }

    /**
     * Inserts the attributes and evaluates the whole tree.
     * 
     * @return String with the following possible states:
     * <br><br>
     * complete:  All values are calculated.<br>
     * cycle:     There is a cycle in the grammar graph and not all values are calculated.<br>
     */
    public String start() {
        // reset re-adds the attributes, which nulls their states and values, clears the stacks
        // and makes the first step rescan the tree; then doAll runs.
        reset();
        return doAll();
    }

    /**
     * Always returns true.
     */
    public boolean switchHandMode() {
        return true;
    }
}
