/*
 * Runs a state machine over Integer symbols, with states addressed by the order they were added
 * and index 0 as the start. testSymbol asks the current State for a follow index. It then walks
 * through any intern states, and each one passes its borders to every state's resetInnerState. It
 * stops at the first non-intern state. reset returns to index 0 and resets every state, and
 * toString emits Java statements that rebuild the machine.
 */
package Data;

import java.util.Enumeration;
import java.util.Vector;

public class Automat {

    String ls = "\n";
    private String automatName;
    private Vector stateList;
    /**
     * Index into stateList, 0 until testSymbol moves it, so at least one state must be added
     * before testSymbol, getStateText or isFinalState.
     */
    private int currentState;

    public Automat(String automatName) {
        this.stateList = new Vector();
        this.currentState = 0;
        this.automatName = automatName;
    }

    public void add( State newState ) {
        this.stateList.addElement(newState);
    }

    public boolean testSymbol( Integer symbol ) {
        State helpState;
        Integer nextState;

        // A null follow index means the symbol has no transition, so currentState is left
        // unchanged and false is returned.
        nextState = ((State)this.stateList.elementAt(this.currentState)).testSymbol(symbol);

        if( nextState != null ) {
            helpState = ((State)this.stateList.elementAt(nextState.intValue()));

            // internal states are passed through immediately to their follow state
            while( helpState.isInternState() ) {

                nextState = helpState.getFollowState();

                resetInnerStates( helpState.getBorders() );

                helpState = ((State)this.stateList.elementAt(nextState.intValue()));
            }

            // Only the first non-intern state reached becomes current, e.g. 0 to intern state 2
            // whose follow is 5 ends at 5.
            currentState = nextState.intValue();

            return true;
        }

        return false;
    }

    private void resetInnerStates( int[] borders ) {
        Enumeration enumeration;
        
        enumeration = this.stateList.elements();
        
        while( enumeration.hasMoreElements() ) {
            ((State)enumeration.nextElement()).resetInnerState(borders);
        }
    }
    
    public String getStateText() {
        return ((State)this.stateList.elementAt(this.currentState)).getStateText();
    }


    public Vector getStates() {
        return this.stateList;
    }


    public boolean isFinalState() {
        return ((State)this.stateList.elementAt(this.currentState)).isFinalState();
    }

    public void reset() {
        Enumeration enumeration;

        this.currentState = 0;

        enumeration = this.stateList.elements();

        while( enumeration.hasMoreElements() ) {
            ((State)enumeration.nextElement()).reset();
        }
    }

    public String getAutomatName() {
        return this.automatName;
    }

    public String toString() {

        String retVal = "";
        String indent = "          ";

        retVal += indent + "automat = new Automat(\"" + automatName + "\");" + this.ls;

        for( int i = 0; i < stateList.size(); i++ ) {

            retVal += ((State)stateList.elementAt(i)).toString() + this.ls;

            retVal += indent + "automat.add(state);" + this.ls;
        }

        // Drops the trailing newline; with no states it drops the one after the constructor line.
        retVal = retVal.substring( 0, retVal.length() - 1);

        return retVal;
    }
}
