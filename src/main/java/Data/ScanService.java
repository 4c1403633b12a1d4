package Data;

/**
 * Services offered for scanning: the token just matched from the input
 * and its line/column numbers.
 */

public interface ScanService {
  /**
   * @return the current line number in the input
   */
  public int getLineNumber();

  /**
   * @return the current column number in the input
   */
  public int getColumnNumber();

  /**
   * @return the String just matched from the provided input
   */
  public String getString();
}
