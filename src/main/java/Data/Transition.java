/*
 * Models one transition of a state machine, built from a spec of comma-separated symbols or
 * inclusive dash ranges such as "3,7-9". The spec is parsed once into start/end pairs. testSymbol
 * returns the follow state when a symbol falls inside any pair, and null otherwise. toString turns
 * the pairs back into spec text, and equals compares that text and the follow state.
 */
package Data;

import java.util.StringTokenizer;

public class Transition
{

  // ------- Data Members
	
  private Integer    followState;
  private Integer[][] hashSymbolList;

  // ------- Functions

  public Transition(String spec, int fs)
  {
    followState     = new  Integer(fs);
    StringTokenizer st = new StringTokenizer(spec, ",");
    fillHashSymbolList(st);
  }

  private void fillHashSymbolList(StringTokenizer st)
  {
    hashSymbolList = new Integer[st.countTokens()][2];
    int    i   = 0;
    String rng = null;
    while (st.hasMoreTokens())
    {
      rng = st.nextToken();
      StringTokenizer rst = new StringTokenizer(rng, "-");
      // A token without "-" stands for one symbol, so "7-9" stores {7,9} and "5" stores {5,5}.
      Integer start = new Integer(rst.nextToken());
      Integer end   = null;
      if (rst.hasMoreTokens())
        end = new Integer(rst.nextToken());
      else
        end = start;

      hashSymbolList[i][0] = start;
      hashSymbolList[i][1] = end;
      i++;
    }
  }

  public Integer testSymbol(Integer symbol)
  {
    // A null result means this transition does not accept the symbol.
    if (isInHashSymbolList(symbol))
      return      followState;
    else
      return null;
  }

  public boolean equals(Transition trans)
  {
	  String tS =trans.toString();
	  String dS =this.toString();
	  String tFS=trans.followString();
	  String dFS=this.followString();
	  // Both texts must match for a true result.
	  if(dS.compareTo(tS)==0)
	  if(dFS.compareTo(tFS)==0)
		  return true;
	  return false;
	  
	  
  }
  private boolean isInHashSymbolList(int symbol)
  {
    int hsl = hashSymbolList.length;
    // Both bounds are inclusive, so symbol 9 matches the pair {7,9}.
    for (int i = 0; i < hsl; i++)
      if ((hashSymbolList[i][0].intValue() <= symbol) &&
          (symbol <= hashSymbolList[i][1].intValue()))
        return true;
    return false;
  }

  public String followString()
  {
    return followState.toString();
  }

  public String toString()
  {
    Integer b    = hashSymbolList[0][0];
    Integer e    = hashSymbolList[0][1];
    String text = b.toString();
    int    i = 1;
    // A parsed "5-5" prints as "5".
    if (!b.equals(e))
      text=new StringBuffer().append(text).append("-").append(e.toString()).toString();
    while (i < hashSymbolList.length)
    {
      b = hashSymbolList[i][0];
      e = hashSymbolList[i][1];
      text=new StringBuffer().append(text).append(",").append(b.toString()).toString();
      if ( !b.equals(e) )
        text=new StringBuffer().append(text).append("-").append(e.toString()).toString();
      i++;
    }
    return text;
  }
}
