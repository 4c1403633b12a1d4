package Data;

public interface StartEndAction {

/**
 * Interface which will be implemented by the scanning
 * classes. Here are all the tests which are made by
 * the scanner.
 */
	public boolean startBlocks(String name);
	/**
	 * Returning false makes the scanner drop the recognized token and skip actionBlocks.
	 */
	public boolean endBlocks(String name);
	public void actionBlocks(String name);
	/**
	 * ScannerScanner.setStartEndAction calls this with itself.
	 */
	public void setScannerService(ScanService scannerService);
	
}
