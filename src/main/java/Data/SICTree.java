package Data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A tree whose nodes carry a value (the name of a nonterminal or terminal),
 * a state and an ordered list of sons from left to right.
 * Each node can bear several attributes, each having a state, if the attribute can be
 * used for annotation in further pattern matching, and a value.
 */

public final class SICTree extends SICData implements Cloneable {

  /**
   * A flag normally used to keep track of the visited status of a subtree.
   */
  protected int state;
  /**
   * The name of the nonterminal bearing the tree node.
   */
  protected String value;
  /**
   * Annotations of the node.
   * Each attribute is stored as key-value pair in a Hashtable.
   * Each key is a String having the name of the attribute,
   * the value is a Vector holding a string indicating the state of the attribute,
   * "true" means that the attribute can be used for further annotation,
   * "false" if not, and an Object that is the value of the attribute.
   */
  protected Hashtable attributes;
  /**
   * Parent link set by addSonRight and addSonLeft. It is null at a root, after cutFather and on a
   * fresh clone.
   */
  protected SICTree father;
  /**
   * A null sons Vector marks a leaf. An empty Vector still marks an inner node, so isLeaf and
   * isNode go by null, not by size.
   */
  protected Vector sons;
  /**
   * Only leaves are blocked or unblocked by the search methods, and a blocked leaf is skipped by
   * blockLeftMost and insertLeftMost.
   */
  protected boolean blocked;
  /**
   * Leaves sons null, so a node made here is a leaf until sons is set.
   */
  private SICTree(){
    state = 0;
    value = null;
    attributes = null;
    father = null;
    sons = null;
    blocked = false;
  }
  /**
   * Creates a new node of a tree, for loading from file and annotation
   * @param value -the name of the nonterminal of the node
   */

  public SICTree(String value){
    this();
    this.value = value;
    // The empty Vector makes this an inner node from the start; newLeaf gives a leaf.
    sons = new Vector();
  }

  /**
   * Return a newly created node inner node of the tree.
   * @param nodeValue -the name of the nonterminal of the node
   * @throws NullPointerException if nodeValue is null
   */
  static public SICTree newNode(String nodeValue)throws NullPointerException{
    if(nodeValue == null) throw new NullPointerException("null NodeValue specified");
    SICTree t = new SICTree();
    t.value = nodeValue;
    t.sons = new Vector();
    return t;
  }

  /**
   * Return a newly created leaf of the tree.
   * @param leafValue -the value of terminal
   * @param string -more info on the leaf, for example the case of
   * Strings, not used if null
   * @throws NullPointerException if leafValue is null
   */
  static public SICTree newLeaf(String leafValue, String string)throws NullPointerException{
    if(leafValue == null) throw new NullPointerException("null LeafValue specified");
    SICTree t = new SICTree();
    t.value = leafValue;
    // The extra info is kept as the "string" attribute, which treeString writes back between « and
    // ».
    if(string != null) t.addAttribute("string", "true", string);
    return t;
  }

  static public SICTree loadTree(String fileName)throws IOException{
    return loadTree(new File(fileName));
  }


  /**
   * Reads the format written by save. The "Tree:" header token is dropped, and tokens are split on
   * spaces and the system line separator only.
   */
  static public SICTree loadTree(File file)throws IOException{
    String newLine = System.getProperties().getProperty("line.separator");
    // save writes each char as one byte, so the file is read as ISO-8859-1, one char per byte,
    // whatever the platform's charset; the buffer sized from the file length is filled exactly.
    InputStreamReader reader = new InputStreamReader(new FileInputStream(file), "ISO-8859-1");
    int n = (int)file.length();
    char[] contents = new char[n];

    /*Read into the char array the file contents*/
    try{
      for(int i=0; i< n;){
        i += reader.read(contents, i, n-i);
      }
    }finally{
      reader.close();
    }

    /*Now tokenize and load tree from string*/
    String tokenString = new String(contents);
    StringTokenizer tokenizer = new StringTokenizer(tokenString, " " + newLine, false);
    Vector tokens = new Vector();
    String token;
    while(tokenizer.hasMoreElements()){
      token = (String)tokenizer.nextElement();
      // Stops before the ListIndex and VisitList sections that save appends when saveListIndex is
      // true.
      if(token.equals("ListIndex:")) break;
      if(!token.equals("Tree:")) tokens.addElement(token);
    }
    return buildTreeFrom(tokens);
  }

  /**
   * Parses the form produced by asTreeString. For example "E ( a b«x» )" gives a node E with the
   * leaves a and b, where b carries the "string" attribute "x".
   */
  static public SICTree buildTreeFrom(String treeFrom)throws NullPointerException{
    if(treeFrom == null) throw new NullPointerException("null treeString specified");

    String newLine = System.getProperties().getProperty("line.separator");
    StringTokenizer tokenizer = new StringTokenizer(treeFrom, " " + newLine, false);
    Vector tokenVector = new Vector();
    while(tokenizer.hasMoreElements()){
      tokenVector.addElement(tokenizer.nextElement());
    }
    return buildTreeFrom(tokenVector);
  }

  /**
   * Tokens are consumed from the front of the shared Vector, so each recursive call leaves it
   * positioned just after the subtree it built. An empty Vector makes firstElement throw
   * NoSuchElementException.
   */
  static private SICTree buildTreeFrom(Vector tokenVector){
    String token = (String)tokenVector.firstElement();
    tokenVector.removeElementAt(0);
    boolean isNode = false;
    // A token is an inner node only when the next token is "(". "E ( )" yields a node with an
    // empty sons Vector, not a leaf.
    if(tokenVector.size() > 0){
      if(((String)tokenVector.firstElement()).equals("(")) isNode = true;
    }

    SICTree tree = null;
    if(isNode){ //We have a node!
      tree = SICTree.newNode(token);
      tokenVector.removeElementAt(0);
      // Sons are read until the matching ")". If the tokens run out first, the removeElementAt
      // below throws ArrayIndexOutOfBoundsException.
      while((tokenVector.size() != 0) && !((String)tokenVector.firstElement()).equals(")")){
        tree.addSonRight(SICTree.buildTreeFrom(tokenVector));
      }
      tokenVector.removeElementAt(0); //avoid the ")"
    }else{ //We have a leaf!
      // (char)0xAB is the same « character that treeString writes before a leaf's "string"
      // attribute.
      int index = token.indexOf((char)0xAB);
      if(index == -1){ //This leaf does't bear any attached info
        tree = SICTree.newLeaf(token, null);
      }else{ //This leaf bear attached info
        // The last character is taken to be the closing ». For "b«x»" the value is "b" and the
        // attribute is "x".
        tree = SICTree.newLeaf(token.substring(0, index), token.substring(index+1, token.length()-1));
      }
    }
    return tree;
  }

  /**
   * @return if the node is blocked or not
   * @see #blocked
   */
  public boolean isBlocked(){
    return blocked;
  }
  /**
   * Set the value of blocked to indicate if the node have been blocked or not
   * @param blocked -true if you want to block the node, false otherwise
   * @see #blocked
   */
  public void setBlocked(boolean blocked){
    this.blocked = blocked;
  }

  /**
   * Block the specified leaf reading from left to right doing pre-order
   * @param value the value of the node to block
   * @return if the node has been found
   * @see getValue()
   * @see #setBlocked(boolean)
   */
  public boolean blockLeftMost(String value){
    // Pre-order, left to right: the first unblocked leaf with this value is blocked and the search
    // stops. Inner nodes are never blocked here, and a node with an empty sons Vector matches
    // nothing.
    if(!isLeaf()){
      for(int i=0; i<sons.size(); i++)
        if(((SICTree)sons.elementAt(i)).blockLeftMost(value)) return true;
      return false;
    }else{
      if(getValue().equals(value)){
        if(!isBlocked()){
          setBlocked(true);
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Unblock the specified leaf reading from right to left doing pre-order
   * @param value the value of the node to unblock
   * @return if the node has been found
   * @see getValue()
   * @see #setBlocked(boolean)
   */
  public boolean unblockRightMost(String value){
    // Mirror of blockLeftMost, right to left, unblocking the first blocked match. With three
    // leaves a, two blocks mark the first two and one unblock then frees the second, so block and
    // unblock pairs nest like a stack.
    if(!isLeaf()){
      for(int i=sons.size()-1; i>=0; i--)
        if(((SICTree)sons.elementAt(i)).unblockRightMost(value)) return true;
      return false;
    }else{
      if(getValue().equals(value)){
        if(isBlocked()){
          setBlocked(false);
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Insert a sons for the specified node, named as in 'names'.
   *
   * If you use a Vector to give the new Sons
   * use the other method.
   *
   * @param names the name of the node to decorate followed by son names
   * @return if the node was found
   * @throws NullPointerException if names is null
   */
  public boolean insertLeftMost(String[] names){
    // Expands the first unblocked leaf, left to right, whose value is names[0], giving it the new
    // leaves names[1..]. With names of length one the leaf becomes an inner node with no sons. An
    // empty array throws ArrayIndexOutOfBoundsException once a leaf is reached.
    if(!isLeaf()){
      for(int i=0; i<sons.size(); i++)
        if(((SICTree)sons.elementAt(i)).insertLeftMost(names)) return true;
      return false;
    }else{
      if(getValue().equals(names[0])){
        if(!isBlocked()){
          sons = new Vector();
          for(int i=1; i<names.length; i++) addSonRight(SICTree.newLeaf(names[i], null));
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Insert a sons for the specified node.
   *
   * The node to decorate and all its new sons are grouped in a Vector of SICTree's.
   *
   * @param newSons the node to decorate followed by its new sons
   * @return if the node was found
   * @throws NullPointerException if newSons is null
   * @see getSons()
   */
  public boolean insertLeftMost(Vector newSons){
    // Same search, keyed on the value of the first element. The remaining trees are attached
    // themselves, not copied, and their father becomes the matched leaf.
    if(!isLeaf()){
      for(int i=0; i<sons.size(); i++)
        if(((SICTree)sons.elementAt(i)).insertLeftMost(newSons)) return true;
      return false;
    }else{
      if(getValue().equals(((SICTree)newSons.elementAt(0)).getValue())){
        if(!isBlocked()){
          sons = new Vector();
          for(int i=1; i<newSons.size(); i++) addSonRight((SICTree) newSons.elementAt(i));
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Searches the tree for a node with the given value whose sons are leaves
   * with the given values and, if found, removes its sons so that the node
   * becomes a leaf.
   *
   * Note that the result of this method is not reliable if you don't make
   * sure that the subtree you are searching doesn't exist more than once in
   * your tree.
   *
   * @param names the value of the top node followed by the values of its sons
   * @return the node whose sons have been removed, null if not found
   * @throws NullPointerException if names is null
   */
  public SICTree cutSubtree(String[] names){
    // This node is tested before its sons, and sons are searched from right to left, so among
    // equal subtrees the rightmost one is cut.
    SICTree cutSubtree;
    if(isNode()){
      if(getValue().equals(names[0])){
        boolean found = true;
        // Matches only when the counts are equal and every son, in order, is a leaf with the named
        // value. Names {"E","a","b"} match E with exactly the leaves a and b.
        if(sons.size() == names.length-1){
          SICTree son;
          for(int i=0; i<sons.size(); i++){
            son = (SICTree)sons.elementAt(i);
            found = son.getValue().equals(names[i+1]) && son.isLeaf();
            if(!found) break;
          }
          if(found){
            // Null sons turns the node into a leaf, and the removed sons still point to it as
            // father.
            sons = null;
            return this;
          }
        }
      }
      for(int i=sons.size()-1; i>=0; i--){
        cutSubtree = (((SICTree)sons.elementAt(i))).cutSubtree(names);
        if(cutSubtree != null) return cutSubtree;
      }
      return null;
    }else{
      return null;
    }
  }

  /**
   * Clears the reference of current subtree to his father.
   * @see getFather()
   */
  public void cutFather(){
    father = null;
  }
  /**
   * Get father of current subtree.
   * @return the subtree father
   */
  public SICTree getFather(){
    return father;
  }

  /**
   * Add a new SICTree as son of this node (adding at extreme right).
   * @param son -the new son of the node
   * @see #sons
   */
  public void addSonRight(SICTree son){
    // The son's father is always reset to this node, but the son is not taken out of any Vector
    // that already holds it.
    son.father = this;
    if(sons == null) sons = new Vector(1);
    sons.addElement(son);
  }

  /**
   * Add a new SICTree as son of this node (adding at extreme left).
   *
   * @param son -the new son of the node
   * @see #sons
   */
  public void addSonLeft(SICTree son){
    son.father = this;
    // On a null sons Vector this falls back to addSonRight, which creates the Vector, so a leaf
    // becomes an inner node.
    if(sons == null) addSonRight(son);
    else sons.insertElementAt(son, 0);
  }

  /**
   * Set to i the value of state, indicating the status of the node.
   * @param i - the new value of state
   * @see #state
   * @see getState()
   */
  public void setState(int i){
    state = i;
  }

  /**
   * Get the value of the node (the name of the nonterminal currently bearing them node).
   * @return the name of the nonterminal bearing the node
   * @see value
   */
  public String getValue(){
    return value;
  }
  /**
   * Get state of the current node (kind of flag for the status of the node).
   * @return the value of state
   * @see state
   * @see setState(int)
   */
  public int getState(){
    return state;
  }

  /**
   * Get all sons of this node. The sons are stored starting from left ones.
   * @return a list of his children, starting from left one as Vector of SICTree
   * @see #sons
   */
  public Vector getSons(){
    return sons;
  }

  /**
   * Check whether this node has some sons or not.
   * @return true if the node has sons, false otherwise
   */
  public boolean isNode(){
    return sons != null;
  }
  /**
   * Check whether this node is a leaf or not.
   * @return true if the node is a leaf, false otherwise
   */
  public boolean isLeaf(){
    return sons == null;
  }

  /**
   * Same as toString(boolean, boolean) with both param set to false
   * @return same as toString(boolean, boolean)
   * @see toString(boolean, boolean)
   */
  public String toString(){
    return toString(false, false);
  }

  /**
   * Returns a pretty formatted string of the whole subtree
   * starting from this node.
   * @param print_states true if you want to print the state of nodes
   * @param print_attribute_states true if you want to print also the state of attributes
   * @return a pretty formatted string of the whole subtree
   */
  public String toString(boolean print_states, boolean print_attribute_states){
    return toString("", print_states, print_attribute_states);
  }

  /**
   * Returns the nicely formatted string of the whole subtree
   * using some indentation that is respected
   */
  private String toString(String prefix, boolean print_states, boolean print_attribute_states){
    String newLine = "\n";
    StringBuffer string = new StringBuffer(prefix);

    if(print_states) string = string.append("(").append(state).append(") ");
    string = string.append(value);

    if(attributes == null) string.append(newLine);
    else{
      Enumeration keys = attributes.keys();
      String key;

      // Hashtable key order is unspecified, so attribute lines may come out in any order. The
      // first attribute shares the node's line after " - ".
      if(keys.hasMoreElements()){
        key = (String)keys.nextElement();
        string.append(" - " + key + ": " + getValueOfAttribute(key));
        if(print_attribute_states) string.append(" (" + getStateOfAttribute(key) + ")");
        string.append(newLine);

        while(keys.hasMoreElements()){
          key = (String)keys.nextElement();
          string.append(prefix);
          /*Print additional spaces to let the attributes be aligned
           *with the first one
           */
          if(print_states)for(int i=0; i<Integer.toString(state).length() + 3; i++) string.append(" ");
          for(int i=0; i<value.length() + 3; i++) string.append(" ");
          string.append(key + ": " + getValueOfAttribute(key));
          if(print_attribute_states) string.append(" (" + getStateOfAttribute(key) + ")");
          string.append(newLine);
        }
      }
    }

    // Each level of sons is indented by two more spaces.
    if(sons != null){
      for(int i=0; i<sons.size(); i++)
        string.append(((SICTree)sons.elementAt(i)).toString(prefix + "  ", print_states, print_attribute_states));
    }
    return string.toString();
  }

  /**
   * Builds the token string of this subtree: sons are enclosed in parentheses,
   * the "string" attribute of a leaf is attached between « and ».
   */
  private String treeString(){
    // Every leaf ends with one space and every node with ") ", so the result always ends in a
    // single space. States, blocked flags and attributes other than a leaf's "string" are not
    // written.
    StringBuffer buffer = new StringBuffer(value);
    Object string;
    if(sons != null){
      buffer.append(" ( ");
      for(int i=0; i<sons.size(); i++)
        buffer.append(((SICTree)sons.elementAt(i)).treeString());
      buffer.append(") ");
    }else{
      string = getValueOfAttribute("string");
      if(string != null){
        buffer.append("\u00ab" + string.toString() + "\u00bb");
      }
      buffer.append(" ");
    }
    return buffer.toString();
  }

  /**
   * Same as treeString but cut out the last white space.
   * @return the String representation of this tree
   * @see treeString()
   */
  public String asTreeString(){
    String result = treeString();
    // Drops that trailing space. An inner node E with the leaves a and b gives "E ( a b )".
    return result.substring(0, result.length()-1);
  }

  public void save(String fileName)throws IOException{
    save(new File(fileName), false);
  }

  public void save(File file)throws IOException{
    save(file, false);
  }

  public void save(String fileName, boolean saveListIndex)throws IOException{
    save(new File(fileName), saveListIndex);
  }

  /**
   * @param file the file to store the tree
   * @param saveListIndex header specifing that this file wants to be
   * saved as listIndex file
   */
  public void save(File file, boolean saveListIndex)throws IOException{
    String newLine = System.getProperties().getProperty("line.separator");
    byte[] raw;
    char[] contents;
    if(saveListIndex){
      // Header layout read back by loadTree: "Tree:", the tree, then empty "ListIndex:" and
      // "VisitList:" sections.
      contents = (new StringBuffer("Tree:").append(newLine).append(asTreeString()).append(newLine).append(newLine).append("ListIndex:").append(newLine).append(newLine).append("VisitList:").toString()).toCharArray();
    }else{
      contents = asTreeString().toCharArray();
    }

    /*Get raw data*/
    raw = new byte[contents.length];

    // The cast keeps only the low 8 bits of each char; the « and » markers fit in one byte.
    for(int i=0; i<contents.length; i++) raw[i] = (byte)contents[i];

    FileOutputStream fOut = new FileOutputStream(file);
    try{
      fOut.write(raw);
    }finally{
      fOut.close();
    }
  }

  /**
   * Make a copy of this node and all his subtree.
   * @return a copy of this node as Object
   */
  public Object clone(){
    // Deep copy of the subtree. Attribute Vectors are copied, but the attribute values inside them
    // are shared. The copy's father is null and blocked is false.
    SICTree clone = new SICTree();
    clone.state = this.state;
    clone.value = new String(this.value);
    if(this.attributes != null){
      clone.attributes = new Hashtable();
      Vector list;
      String attribute;

      String[] attributes = getAttributes();
      for(int i=0; i<attributes.length; i++){
        attribute = new String(attributes[i]);
        list = (Vector)this.attributes.get(attributes[i]);
        clone.attributes.put(attribute, list.clone());
      }
    }
    if(this.sons != null){
      clone.sons = new Vector();
      for(int i=0; i<this.sons.size(); i++) clone.addSonRight((SICTree)(((SICTree)sons.elementAt(i)).clone()));
    }
    return clone;
  }

  /**
   * Add a new attribute to this node, the new attribute will
   * bear a null value, nothing will be done in the case an attribute
   * with the same name is already present.
   * @param name -a name to identify the attribute
   */
  public void addAttribute(String name){
    // Never overwrites, so an existing attribute keeps its state and value. A new one starts with
    // state "false" and a null value.
    if(attributes == null) addAttribute(name, "false", null);
    else{
      if(attributes.get(name) == null) addAttribute(name, "false", null);
      /* If needed just change the value of the attribute with a call
         to setValueOfAttribute */
    }
  }

  /**
   * Add a new attribute to this node or, if an attribute with the same name already exists,
   * change its state and its value.
   * @param name - an identifier for the new attribute
   * @param state - the new state of the attribute (normally true or false)
   * @param value - the new value of the attribute
   */
  public void addAttribute(String name, String state, Object value){
    // Always replaces any earlier entry under this name. The state sits at index 0 and the value
    // at index 1, the layout the getters and setters rely on.
    Vector list = new Vector(2);
    list.addElement(state);
    list.addElement(value);
    if(attributes == null) attributes = new Hashtable();
    attributes.put(name, list);
  }

  /**
   * Get all keys of attributes to have a list of all attributes as string array.
   * @return an array of strings containing all the keys of tree attributes
   */
  public String[] getAttributes(){
    Vector names = new Vector();
    Enumeration keys = attributes.keys();
    while(keys.hasMoreElements()){
      names.addElement(keys.nextElement());
    }
    String[] attributes = new String[names.size()];
    names.copyInto(attributes);
    return attributes;
  }

  /**
   * Get the state of the specified attribute.
   * @param name- the name of the wanted attribute
   * @return the state of the specified attribute, null if attribute doesn't exist
   */
  public String getStateOfAttribute(String name){
    if(attributes == null) return null;
    Vector vector = (Vector)attributes.get(name);
    if(vector == null) return null;
    return (String)(vector.elementAt(0));
  }

  /**
   * Get the value of the specified attribute.
   * @param name- the name of the wanted attribute
   * @return the value of the specified attribute, null if attribute doesn't exist
   */
  public Object getValueOfAttribute(String name){
    if(attributes == null) return null;
    Vector vector = (Vector)attributes.get(name);
    if(vector == null) return null;
    return vector.elementAt(1);
  }

  /**
   * Change the state of a named attribute, this has effect only on annotation.
   * @param name -the name of the attribute
   * @param state -the new state of the named attribute
   * @see getStateOfAttribute(String)
   */
  public void setStateOfAttribute(String name, String state){
    // A missing attribute is created with this state and a null value.
    if(attributes == null) addAttribute(name, state, null);
    else{
      if(attributes.get(name) == null) addAttribute(name, state, null);
      else ((Vector)attributes.get(name)).setElementAt(state, 0);
    }
  }

  /**
   * Set the value of the named attribute. If the specified attribute
   * does not exist a new one is added to this node for
   * keeping 'value'.
   * @param name -the name of the attribute
   * @param value - the new value of the name attribute
   * @see getValueOfAttribute(String)
   */
  public void setValueOfAttribute(String name, Object value){
    // A missing attribute is created with state "true", unlike addAttribute(String), which uses
    // "false".
    if(attributes == null) addAttribute(name, "true", value);
    else{
      if(attributes.get(name) == null) addAttribute(name, "true", value);
      else ((Vector)attributes.get(name)).setElementAt(value, 1);
    }
  }

  /**
   * Returns the value of this node (or of its father if onlyLeaves is false)
   * followed by the values of its sons, null if that node has no sons.
   */
  public String[] getProduction2(boolean onlyLeaves){
    // With onlyLeaves true the production is read at this node, otherwise at its father. For E
    // with the sons a and b the result is {"E","a","b"}. A leaf or a missing father gives null,
    // and an inner node with no sons gives only its own value.
    Vector array = new Vector();
    SICTree pattern = null;
    String[] production = null;
    if(onlyLeaves) pattern = this;
    else pattern = father;
    if(pattern != null && pattern.sons != null){
      array.addElement(pattern.value);
      for(int i=0; i<pattern.sons.size(); i++) array.addElement(((SICTree)(pattern.sons.elementAt(i))).value);
    }
    if(array.size() > 0){
      production = new String[array.size()];
      array.copyInto(production);
    }
    return production;
  }

  /**
   * Initialize all attributes stored at this node and at its sons, sets default
   * values for state (false) and value (null).
   * This method is very useful if you really intend to use attributes (never leaves them
   * "dirty" from previous annotations).
   */
  public void initAttributes(){
    // Leaves are never reset, so a leaf's "string" attribute survives. The single & evaluates both
    // sides, which have no side effects.
    if(isNode() & attributes != null){
      Enumeration keys = attributes.keys();
      Vector list;
      while(keys.hasMoreElements()){
        list = (Vector)attributes.get(keys.nextElement());
        list.setElementAt("false", 0);
        list.setElementAt(null, 1);
      }
    }
    if(isNode()) for(int i=0; i<sons.size(); i++) ((SICTree)sons.elementAt(i)).initAttributes();
  }
}
