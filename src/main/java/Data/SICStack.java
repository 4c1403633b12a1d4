package Data;

import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

/*
* Repräsentiert einen Baum in einem Stack.
* Ein Stack wird nur implizit direkt verwendet, eher über die containte Vectorlist.
*/

public final class SICStack {
	/**
	 * Each entry is a two-element Vector: the state as an Integer, then the SICTree.
	 */
	protected Stack stack = new Stack();
	
	/*Pushes a SICTree-Node on the stack defined as SICTree with its children with given state.*/
	public void push(int sicState, SICTree sicTree){
		Vector sicStackElement = new Vector(2);
		sicStackElement.addElement(new Integer(sicState));
		// Stamps the state on the tree as well, overwriting its previous one.
		sicTree.setState(sicState);
		sicStackElement.addElement(sicTree);
		stack.push(sicStackElement);
	}
	
	public boolean isEmpty(){
		return stack.isEmpty();
	}
	
	public Vector pop(){
		return (Vector)stack.pop();
	}
	
	public Vector peek(){
		return (Vector)stack.peek();
	}
	
	public int peekState(){
		return ((Integer)peek().elementAt(0)).intValue();
	}
	
	public SICTree peekTree(){
		return (SICTree)peek().elementAt(1);
	}
	
	/*Contains the actions to reduce a given sequence (rule) of parser-nodes to
	  another sequence of parser-nodes (sons).*/
	//Changes the parsetree and shrinks the stack. Also a new SICTree is created.
	public SICTree reduce(int sicState, String[] sicRule) {
		SICTree newNodeContent = SICTree.newNode(sicRule[0]);
		for(int sicI=0; sicI < sicRule.length-1; sicI++){
			newNodeContent.addSonLeft(peekTree());
			sicState = peekState();
			pop();
		}
		push(sicState, newNodeContent);
		return newNodeContent;
	}
	
	//sicRule[0] is the left-hand side; only the following symbols are pushed.
	public Vector expand(String[] sicRule){
		Vector sicRepresentation = new Vector();
		sicRepresentation.addElement(pop().elementAt(1));
		for(int sicI=sicRule.length-1; sicI>0; sicI--){
			SICTree sicNewNode = SICTree.newLeaf(sicRule[sicI], null);
			sicRepresentation.insertElementAt(sicNewNode, 1);
			push(-1, sicNewNode);
		}
		return sicRepresentation;
	}
	
	public void clear(){
		stack.removeAllElements();
	}
	
	/*Returns all tokens (~Node.getValue()) as String-array with first
	  element as bottom.*/
	public String[] getStringEntries(){
		String[] entries = new String[this.stack.size()];
		Enumeration stackElements = this.stack.elements();
		int stackIterator = 0;
		while(stackElements.hasMoreElements()){
			entries[stackIterator++] = ((SICTree)((Vector)stackElements.nextElement()).elementAt(1)).getValue();
		}
		return entries;
	}
	
	/*Returns a printable representation of the stack.*/
	public String toString(){
		String newline = System.getProperties().getProperty("line.separator");
		Stack buffer = new Stack();
		StringBuffer result = new StringBuffer();
		while(stack.empty() == false){
			Vector currentStackElement = (Vector)stack.pop();
			buffer.push(currentStackElement);
			result.append(currentStackElement.elementAt(0));
			result.append(":"+newline);
			result.append(((SICTree)currentStackElement.elementAt(1)).toString(true, false));
			if(stack.empty() == false)
				result.append("--------------------"+newline);
		}
		while(buffer.empty() == false)
			stack.push(buffer.pop());
		return result.toString();
	}
	
	/**
	 * Bottom first; lastElement is the entry's tree.
	 */
	public Vector getTrees(){
		Vector sicTrees = new Vector(stack.size());
		for(int I = 0; I < stack.size(); I++)
			sicTrees.addElement(((Vector)stack.elementAt(I)).lastElement());
		return sicTrees;
	}
}
