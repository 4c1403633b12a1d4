/*
 * Wraps one attribute used during evaluation: a positional vector holding name, type, state and
 * value, plus the evaluator name, calling rule, tree and a number. selfName and selfRule are set
 * afterwards through setters.
 */
package Data;

import java.util.Vector;

public class StackAttribute	{
	
	private EvaluatorTree tree;
	
	private String name;
	private String rule;
  
  	/**
  	 * Layout: 0 name, 1 type, 2 state, 3 value, so it needs at least four elements. The reference
  	 * is kept, so setState and setValue write into the caller's vector.
  	 */
  	private Vector attribute;
	
	private int number = 0;
	
	private String selfName;
	private String selfRule;
	
	
	public StackAttribute(String evalName, Vector attributeVector, String callingRule, EvaluatorTree tree, int varNumber)	{

		this.name = evalName;
		this.attribute = attributeVector;
		this.rule = callingRule;
		this.tree = tree;
		this.number = varNumber;
		
	}
	
	public String getRule() { return rule; }
	
	public String getRealName() { return name; }
	
	public String getName() { return (String)attribute.elementAt(0); }
	public String getType() { return (String)attribute.elementAt(1); }
	public String getState() { return (String)attribute.elementAt(2); }
	public Object getValue() { return attribute.elementAt(3); }
	
	public EvaluatorTree getTree() { return tree; }
	
	public int getNumber() { return number; }
	
	public String getSelfName() { return selfName; }
	public String getSelfRule() { return selfRule; }
	
	
	public void setState(String aState) { attribute.setElementAt(aState,2); }

	public void setValue(Object aValue) { attribute.setElementAt(aValue,3); }

	public void setSelfName(String aName) { selfName = aName; }
	public void setSelfRule(String aRule) { selfRule = aRule; }
	
	public String toString() { 
		// Calls tree.getAddress(), so tree must be non-null here.
		return "{" + name + "," + this.attribute + "," + rule + "," + number + "," + selfName + "," + selfRule + "," + tree.getAddress() + "}";
	
	}


}
