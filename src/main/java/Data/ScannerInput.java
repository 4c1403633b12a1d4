package Data;

import java.util.Vector;

/**
 * Provide all needed methods to have an input string and return it
 * by pieces for scanning.
 * User may build an empty ScannerInput and then set a string to be
 * input with the setInput method, the input can then be read with
 * several methods like getChar, getString, getVerbatim, skipUntil etc.
 */

public class ScannerInput {

  /**
   * The line separator of the system, used by toString.
   */
  String ls;
  /**
   * @see setInput(String)
   */
  private String input;

  /**
   * The last valid position, set by setValidChar() and restored by setIndex().
   */
  private int lastValidCharAt;
  /**
   * The position of the next character to be fetched from the input.
   */
  private int stringIndex;
  /**
   * A set of Strings indicating a pair of marker for a comment. Each
   * comment is given as array of strings having length two, the first one
   * is the string with which comment starts, and for the second the comment ends.
   * @see setComments(String[][])
   * @see getComment(String)
   */
  private String[][] comments;
  /**
   * @see setVerbatims(String[][])
   * @see getVerbatim(String)
   */
  private String[][] verbatims;
  /**
   * Stack of token positions. setInput pushes 0 without clearing earlier entries, while reset
   * leaves a single 0.
   */
  private Vector lastTokenPos;
  /** Positions of the '\n' characters of the input. */
  private Vector lines;

  public ScannerInput(){
    ls = System.getProperties().getProperty("line.separator");
    lastTokenPos = new Vector();
    lastValidCharAt = 0;
    stringIndex = 0;
    lines = new Vector();
  }

  /**
   * @param inputString the string that will be uset to get a token
   */
  public void setInput(String inputString){
    // All positions, line numbers and column numbers refer to the trimmed string.
    inputString = inputString.trim();
    input = inputString;
    stringIndex = 0;
    lastValidCharAt = 0;
    lastTokenPos.addElement(new Integer(0));
    lines.removeAllElements();
    int i = 0;
    while(true){
      // Records every '\n' offset, and i++ resumes the search after it. With "\r\n" endings the
      // '\r' stays on the earlier line.
      i = inputString.indexOf("\n", i);
      if(i == -1) break;
      addLineEnd(i++);
    }
  }

  private void addLineEnd(int pos){
    if(pos != -1)
      lines.addElement(new Integer(pos));
  }

  /**
   * Zero-based line: the count of '\n' offsets strictly before stringIndex. For "ab\ncd", index 2
   * is still line 0 and index 3 is line 1.
   */
  public int getLineNumber(){
    int lineNo = 0;
    int lineSeparation;
    for(int i=0; i< lines.size(); i++){
      lineSeparation = ((Integer)lines.elementAt(i)).intValue();
      if(stringIndex <= lineSeparation) break;
      lineNo++;
    }
    return lineNo;
  }

  /**
   * Zero-based column counted from the character after the previous '\n'. In "ab\ncd", index 4
   * gives 4 - 2 - 1 = 1.
   */
  public int getColumnNumber(){
    int startLine = 0;
    int lineNo = getLineNumber();
    if(lineNo == 0) return stringIndex;
    startLine = ((Integer)lines.elementAt(lineNo-1)).intValue();
    int colNo = stringIndex - startLine;

    return colNo - 1;
  }

  /**
   * Keeps the input and the line table; only positions are rewound.
   */
  public void reset(){
    stringIndex = 0;
    lastValidCharAt = 0;
    lastTokenPos.removeAllElements();
    lastTokenPos.addElement(new Integer(0));
  }

  /**
   * @see comments
   */
  public void setComments(String[][] comments){
    this.comments = comments;
  }

  /**
   * @see verbatims
   */
  public void setVerbatims(String[][] verbatims){
    this.verbatims = verbatims;
  }

  /**
   * Search comments list for a comment which start with the given key, then
   * return its ending marker as string.
   * @param key a string which is a start marker for a comment
   * @return the right marker for the key if this has been found, the key is returned otherwise
   * @see comments
   */
  public String getComment(String key){
    // Returns the key itself when no comment starts with it.
    for(int i=0; i<comments.length; i++)
      if(comments[i][0].equals(key)) return comments[i][1];
    return key;
  }

  /**
   * @param endMarker a special (String) token indicating where the string ends
   * @return the String from buffer limited by endMarker
   */
  public String getString(String endMarker){
    // A doubled end marker stands for one literal marker. For endMarker "'" and remaining input
    // "it''s' x" the result is "it's" and stringIndex moves 6, past the closing quote.
    int endPos = 0, skipPos = 0, escape=0;

    /* Remove each doubled delimiter that comes before the closing one */
    String limit = input.substring(stringIndex);

    endPos = limit.indexOf(endMarker + endMarker);
    while(endPos != -1 && endPos == limit.indexOf(endMarker, skipPos)){
      limit = limit.substring(0, endPos) + limit.substring(endPos + endMarker.length());
      escape++;
      skipPos = (endPos + endMarker.length());
      endPos = limit.indexOf(endMarker + endMarker, skipPos);
    }

    endPos = limit.indexOf(endMarker, skipPos);
    if(endPos != -1){
      String result = limit.substring(0, endPos);
      // endPos counts in the collapsed text, so one marker length per removed duplicate is added
      // back to land in the original input.
      stringIndex += (endPos + ((1+escape)*endMarker.length()));
      return result;
    }else{
      // Without a closing marker the rest of the input is returned and consumed.
      stringIndex = input.length();
      return limit;
    }
  }

  /**
   * @param key a string which is a start marker for a verbatim string, the search is
   * done in the verbatim vector as for comments.
   * @return the string read up to the end marker found for the key, or up to the key
   * itself if no verbatim starts with it
   * @see verbatims
   * @see getString(String)
   */
  public String getVerbatim(String key){
    for(int i=0; i<verbatims.length; i++){
      if(verbatims[i][0].equals(key)) return getString(verbatims[i][1]);
    }
    // With no matching verbatim, the key also serves as its own end marker.
    return getString(key);
  }

  /**
   * Push the position of the last token, given as offset back from
   * the current position.
   * @param offset the offset from the char in buffer[stringIndex]
   */
  public void setLastTokenPos(int offset){
    lastTokenPos.addElement(new Integer(stringIndex - offset));
  }

  /**
   * Peeks, or pops when remove is true. An empty stack yields 0.
   */
  public Integer getLastTokenPos(boolean remove){
    if(!lastTokenPos.isEmpty()){
      Integer pos = (Integer)lastTokenPos.lastElement();
      if(remove) lastTokenPos.removeElementAt(lastTokenPos.size()-1);
      return pos;
    }else{
      return new Integer(0);
    }
  }

  /**
   * Return the current offset within the string where the scanner is reading
   * @return the current offset within the string where the scanner is reading
   */
  public int getCurrentPosition(){
    return stringIndex;
  }

  public void setValidChar(){
    // Marks the char just returned by getChar; setIndex() rewinds to it, so that char is fetched
    // again.
    lastValidCharAt = stringIndex - 1;
  }

  /**
   * Return the next character in the string, moving the offset accordingly
   * @return the next character in the string being read
   */
  public Character getChar(){
    // Null marks the end of the input.
    if(stringIndex < input.length()){
      Character next = new Character(input.charAt(stringIndex));
      stringIndex++;
      return next;
    }else{
      return null;
    }
  }

  /**
   * Skip the chars till we reach the index in the input where it is found
   * a pattern matching the given 'String' exactly.
   * It also manages the pseudopattern JACCIE_EndOfLine, the end of a line.
   * @param pattern string that we search for
   */
  public void skipUntil(String pattern){
    // The pseudopattern stands for '\n', which ends a line whatever the system's line separator.
    if(pattern.equals("JACCIE_EndOfLine")) pattern = "\n";

    int index = input.indexOf(pattern, stringIndex);
    if(index != -1){
      // The index is left just after the pattern. When the pattern is absent, all remaining input
      // is skipped.
      stringIndex = index + pattern.length();
    }else{
      stringIndex = input.length();
    }
  }

  /**
   * Move the pointer to the last valid input (last called setValidChar())
   */
  public void setIndex(){
    stringIndex = lastValidCharAt;
  }

  /**
   * Reset stringIndex and the last valid position to newValue.
   * @param newValue the new value of stringIndex
   */
  public void setIndex(int newValue){
    // Also moves the valid position, so a later setIndex() returns here.
    stringIndex = newValue;
    lastValidCharAt = newValue;
  }

  /**
   * Returns Java source lines that recreate the verbatims and comments
   * arrays of this ScannerInput.
   */
  public String toString(){
    // The markers are pasted between quotes, escaped by quote.
    String result = new String();
    if(verbatims != null){
      result += "     String[][] verbatims = new String[" + String.valueOf(verbatims.length) + "][2];" + ls;
      for(int i=0; i<verbatims.length; i++){
        result += "     verbatims[" + String.valueOf(i) + "][0] = \"";
        result += quote(verbatims[i][0]) + "\";" + ls;
        result += "     verbatims[" + String.valueOf(i) + "][1] = \"";
        result += quote(verbatims[i][1]) + "\";" + ls;
      }
      result += "     input.setVerbatims(verbatims);" + ls;
    }

    if(comments != null){
      result += "     String[][] comments = new String[" + String.valueOf(comments.length) + "][2];" + ls;
      for(int i=0; i<comments.length; i++){
        result += "     comments[" + String.valueOf(i) + "][0] = \"";
        result += quote(comments[i][0]) + "\";" + ls;
        result += "     comments[" + String.valueOf(i) + "][1] = \"";
        result += quote(comments[i][1]) + "\";" + ls;
      }
      result += "     input.setComments(comments);" + ls;
    }
    return result;
  }

  /**
   * The marker as the inside of a Java string literal: backslash, quote and line ends escaped.
   */
  private static String quote(String marker){
    return marker.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
  }
}
