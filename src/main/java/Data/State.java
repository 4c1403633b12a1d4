package Data;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A scanner automaton state. Intern states count loop passes to choose among three follow states.
 */
public class State
{
	String ls = "\n";
	///////////////////////////////////////////
	// -- ATTRIBUTES --
	///////////////////////////////////////////

	private int 	stateNumber;
	private String  stateText; 
	private boolean 	finalState = false;
	private Vector 	    transitions = new Vector();
	private int    loops = 0;
	private int	   loops2 = 0;
	/**
	 * Values restored by reset. setLoops sets both the counter and its reset value.
	 */
	private int    loopsReset=0;
	private int    loops2Reset=0;
	private boolean endlessLoop=false; 
	private Integer loopFollowState  = new Integer(0);
	private Integer loopFollowState2  = new Integer(0);
	private Integer normalFollowState= new Integer(0);
	
	private boolean internState=false;
	private int[] borders=new int[2];
	
	///////////////////////////////////////////
	// -- CONSTRUCTOR --
	///////////////////////////////////////////

	/**
	* Constructor
	* @param name The name of the state
	* @param isFinalState true means this is a final state
	*/
	public State(int s_number,String name, boolean isFinalState)
	{
		stateText = name;
		finalState = isFinalState;
		stateNumber = s_number;
	}	
	
	/**
	* Constructor
	* @param name The name of the state
	* @param isFinalState true means this is a final state
	*/
	public State(String name, boolean isFinalState)
	{
		this(-1,name,isFinalState);
	}
	
	
		public void reset()
		{
			loops=loopsReset;
			loops2=loops2Reset;
		}
		
		/**
		 * Resets counters only for intern states whose @ span lies strictly inside the given
		 * range: innerState[0] before borders[0] and innerState[1] after borders[1].
		 */
		public void resetInnerState(int[] innerState) {
			
			if (internState && (innerState[1]>borders[1]) && (innerState[0]<borders[0])) { 
				reset(); 
			}
		}
		
		public int[] getBorders() {
			return this.borders;
		}
	
		public boolean isInternState() {
			return this.internState;
		}
		public void setInternState(boolean internState) {
			// Borders are the positions of the first two '@' in stateText, -1 if missing. Later
			// setStateText calls do not update them.
			this.borders[0]=(stateText.indexOf("@",0));
			this.borders[1]=(stateText.indexOf("@",borders[0]+1));
			this.internState = internState;
		}
		
		public void setEndlessLoop(boolean isEndless) {
			this.endlessLoop=isEndless;
		}
	
		public boolean isEndlessLoop() {
			return this.endlessLoop;
		}
	
		/**
		 * Counters post-decrement on every call and go below zero. With setLoops(2,1) the calls
		 * return loop, loop, loop2, then normal from then on. An endless loop returns loop2
		 * forever once loops run out, leaving loops2 untouched.
		 */
		public Integer getFollowState() {
		
			if (loops--> 0) {
					return loopFollowState;
			}
			else 
			{
			
				if ((endlessLoop==false) && (loops2--<= 0) ) {
					return normalFollowState;
				}
			
				return loopFollowState2;
			}
		}
	
	

		/**
		 * Type 0 sets the loop follow, 1 the normal follow, and any other value the second loop
		 * follow.
		 */
		public void setFollowState(int follow_type,int followState)
		{
			if (follow_type==0) {
				this.loopFollowState = new Integer(followState);
			} else { if (follow_type==1) {
				this.normalFollowState = new Integer(followState); }
				else {
					this.loopFollowState2 = new Integer(followState);
				}
			}
		}
	
	///////////////////////////////////////////
	// -- Public Methodes --
	///////////////////////////////////////////
	/**
	* Looks if a trasition is in this state
	* @param check the transiton which is to look for
	* @return true if the transition is in this state
	*/
	public boolean contains(Transition check)
	{
		Enumeration i = transitions.elements();
		while (i.hasMoreElements())
		{
			Transition received = (Transition) i.nextElement();
			if (received.equals(check))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @param String stateText
	 */
	public void setStateText(String s) {
		stateText = s;		
	}
	

	/**
	* Adds a new transition to the state.
	* @param newTransition the new transition
	*/

	public void add(Transition newTransition)
	{
		transitions.addElement(newTransition);
	}

	/** 
	 * Sets the backloops and insideloops of one state
	 * @param backloops
	 * @param insideloops
	 */
	public void setLoops(int backloops,int insideloops) {
		loops = backloops;
		loopsReset=backloops;
		loops2 = insideloops;
		loops2Reset=insideloops;
	}
	/**
	 * @return String - Statetext
	 */
	public String getStateText() {
		return stateText;		
	}


	/**
	* Returns this fields vector of transitions
	* @return the vector
	*/
	public Vector getTransitions()
	{
		return transitions;
	}

	/** 
	 * Tests a symbol with this=the current state
	 * returns the following state
	 * @param sym the symbol
	 * @return the following state (if it exists for sym)
	 */
	public Integer testSymbol(Integer sym) {
		Integer followState = null;

		for (int i=0;i<transitions.size();i++) {
			// The first transition that accepts sym decides. The result is null when none does.
			if ((followState = ((Transition)transitions.elementAt(i)).testSymbol(sym))!= null) { 
				return followState;
			}
		}
		return followState;
	}


	/**
	 * Returns true if the state is a final state.
	 * @return boolean - final state
	 */
	public boolean isFinalState() {
		return finalState;
	}


	/**
	 * Sets the 'finalState' for this class.
	 * @param isFinalState bool
	 */
	public void setFinalState(boolean isFinalState) {
		finalState = isFinalState;
	}


	/**
	 * Sets the 'stateNumber' for this class.
	 * @param s_number int
	 */
	public void setStateNumber(int s_number) {
		stateNumber = s_number;
	}
	
	/**
	 * Returns the 'stateNumber' for this class.
	 * @return int stateNumber
	 */
	public int getStateNumber() {
		return stateNumber;
	}

	///////////////////////////////////////////
	// -- Overwritten Methods --
	///////////////////////////////////////////

	/**
	* Creates a string of all fields.
	* @return the string containing all fields data
	*/
	public String toString() {

		String out = "";
		String tab = "          ";

		// state constructor call
		out = out + tab + "state= new State(";
		out = out + stateNumber + ",";
		out = out + "\"" + stateText + "\",";
		out = out + this.finalState + ");" + ls;
		

		if (internState) {
			out = out+ tab + "state.setInternState(true);" + ls;

			// loop counters
			out = out + tab + "state.setLoops(";
			// Emits the reset values, not the current counters, so generated code starts with
			// fresh counts.
			out = out + this.loopsReset + ",";
			out = out + this.loops2Reset + ");" + ls;
		
			if (endlessLoop) {
			    	out=out+ tab +"state.setEndlessLoop(true);" + ls;    
			    }

		out = out +  tab + "state.setFollowState(0," +
		    this.loopFollowState.toString() + ");" + ls;

		if (endlessLoop==false) {	    
		    out = out+ tab +   "state.setFollowState(1," +
			this.normalFollowState.toString() + ");" + ls;    

		// The second loop follow is only reached when inside loops exceed zero or the loop is
		// endless.
		if (this.loops2Reset >0) {
			out = out+ tab +   "state.setFollowState(2," +
			    this.loopFollowState2.toString() + ");" + ls;   
		}
		} else {
		    out = out+ tab+ "state.setFollowState(2," +
			this.loopFollowState2.toString() + ");" + ls;    
		}
		}

		// transitions
		if (this.transitions.isEmpty() == false) {
			out = out + transString(transitions.elements());
		}

		// delete the last \n
		out = out.substring(0,out.length()- ls.length());


		return out;
	}

	/**
	* Creates the Java statements adding the transitions, grouped by follow state.
	* @param Enumeration of transition objects
	* @return string of "state.add(new Transition(...));" statements
	*/
	private String transString(Enumeration i){
		String out = "";
		String tab = "          ";

		
		Enumeration k;
		Transition e;
		
		
		// Keyed by followString. Transitions sharing a follow state are joined with commas into
		// one Transition, so symbols a and b with the same follow give one add with "a,b".
		Hashtable v=new Hashtable();

		for (;i.hasMoreElements() ;) {   // group the transitions by their follow state

			e=(Transition)i.nextElement();
			
			if (v.containsKey(e.followString())) {
				
				String temp=(String)v.get(e.followString());
				
				temp=temp+ ","+ (e.toString());
				
				v.put(e.followString(),temp);	
			} else {
				v.put(e.followString(),e.toString());
			}		
		}

		// Hashtable key order is unspecified, so the order of the generated add statements can
		// vary.
		for (k=v.keys();k.hasMoreElements();) {
		    String key=(String)k.nextElement();
		    out += tab + "state.add(new Transition(\"" +
			v.get(key) +  "\"," + key   +  "));" + ls;

		}
				    


		return out;
	}	

}
