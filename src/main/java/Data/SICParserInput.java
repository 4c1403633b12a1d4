package Data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class serves only as a wrapper for the list of the input symbols
 * which should be parsed by the SICParser. Beyond its stored values
 * for all SICParserInput-objects a static element 'endElement' is
 * contained, which is always placed behind the other inputs.
 * 
 *
 */

public final class SICParserInput extends SICData {
	protected Vector input = new Vector(); //This array contains the inputs.
	/**
	 * One leaf is shared by every input object and always kept last, so any attribute or state set
	 * on it shows in all inputs.
	 */
	public static SICTree endElement = SICTree.newLeaf("#", null); //This is the last
													   //Element in the inputdata.
	
	public SICParserInput(){
		input.addElement(endElement);
	}
	
	public SICParserInput(String[] fileInputs){
		input.addElement(endElement);
		addInput(fileInputs);
	}
	
	public SICParserInput(File inputFile) throws IOException {
		input.addElement(endElement);
		addInput(inputFile);
	}
	
	public SICParserInput(String inputFilePath) throws IOException {
		input.addElement(endElement);
		addInput(new File(inputFilePath));
	}
	
	public void addInput(String fileInput, String fileValue){
		//These new SICTree-leafs can contain the imagevalue of the SICScanner.
		input.insertElementAt(SICTree.newLeaf(fileInput, fileValue), input.size()-1);
	}
	
	public void addInput(String fileInput) throws NullPointerException {
		if(fileInput == null)
			throw new NullPointerException("null input specified");
		// Expects the symbol, one separator character, then the value in quotes: 'id "x1"' gives
		// symbol "id" and value x1. A line starting with a quote adds nothing, and the value
		// always loses its last character.
		int inputElementFirstBorder = fileInput.indexOf('\"');
        if(inputElementFirstBorder == -1){
			addInput(fileInput, null);
        }
        else if(inputElementFirstBorder>0)
        	addInput(fileInput.substring(0, inputElementFirstBorder-1), fileInput.substring(inputElementFirstBorder+1, fileInput.length()-1));
	}
	
	/*Differs from addInput(String fileInput) only in that way that it can more or less
	  understand the basic output of the SICScanner class. Because it is assumed that
	  no input-signs are added.*/
	public void addScannerOutput(String fileInput){
		int inputElementFirstBorder = fileInput.indexOf("\"");
        if(inputElementFirstBorder > 0)
			addInput(fileInput.substring(0, inputElementFirstBorder-1).trim(), fileInput.substring(inputElementFirstBorder).trim());	
        else
        	addInput(fileInput, null);
	}
	
	public void addInput(String[] fileInputs){
		for(int I = 0; I < fileInputs.length; I++)
			addInput(fileInputs[I]);
	}
	
	public void addInput(File inputFile) throws IOException {
		byte[] inputFileAsBytes = new byte[(int)inputFile.length()];
		FileInputStream inputFileStream = new FileInputStream(inputFile);
		inputFileStream.read(inputFileAsBytes);
		inputFileStream.close();
		
		//Converts the given bytearray into a string-array by analysing, if
		//some of the inputFileasBytes matches the lineseparatorstring.
		String inputLine = "";
		String newLine = System.getProperties().getProperty("line.separator");
		for(int I = 0; I < inputFileAsBytes.length; I++){
			// Negative bytes are shifted by 256, so bytes 0x80 to 0xFF become chars 128 to 255.
			if(inputFileAsBytes[I]>=0)
				inputLine += (char)inputFileAsBytes[I];
			else
				inputLine += (char)(inputFileAsBytes[I]+256);
			// Splits only on the platform line separator. The last line is added even without one.
			if(inputLine.endsWith(newLine) | I == inputFileAsBytes.length -1){
				if(inputLine.endsWith(newLine))
					addInput(inputLine.substring(0, inputLine.length() - newLine.length()));
				else
					addInput(inputLine);
				inputLine = ""; //Resets the buffer.
			}
		}
	}
	
	public String toString(){
		String fileInput = "";
		String newLine = System.getProperties().getProperty("line.separator");
		// Stops before the end element. Each symbol gets its own line, with its value in «» if it
		// has one.
		for(int I = 0; I < input.size()-1; I++){
        	SICTree node = (SICTree)input.elementAt(I);
        	fileInput += node.getValue();
			String fileInputValue = (String)node.getValueOfAttribute("string");
        	if(fileInputValue != null)
        		fileInput += '«' + fileInputValue + '»';
        	fileInput += newLine;
        }
        return fileInput;
	}
	
	public String[] asStringArray(){
		String[] fileInputs = new String[input.size()-1];
		for(int inputElementIterator = 0; inputElementIterator < fileInputs.length; inputElementIterator++){
            SICTree node = (SICTree)input.elementAt(inputElementIterator);
            fileInputs[inputElementIterator] = node.getValue();
            String fileInputValue = (String)node.getValueOfAttribute("string");
            if(fileInputValue != null)
            	fileInputs[inputElementIterator] += '«' + fileInputValue + '»';
        }
        return fileInputs;
	}
	
	public void save(String savePath) throws IOException {
		save(new File(savePath));
	}
	
	public void save(File savepath) throws IOException {
		char[] saveCFile = toString().toCharArray();
		byte saveByteFile[] = new byte[saveCFile.length];
		// Casting keeps only the low 8 bits, so chars above 255 are not written as they were.
		for(int I = 0; I<saveCFile.length; I++)
			saveByteFile[I] = (byte)saveCFile[I];
		FileOutputStream fos = new FileOutputStream(savepath);
		fos.write(saveByteFile);
		fos.close();
	}
	
	/**
	 * The end element always comes last.
	 */
	public Enumeration elements(){
		return input.elements();
	}
	
	public SICTree elementAt(int idx){
		return (SICTree)input.elementAt(idx);
	}
	
	public int size(){
		return input.size();
	}
}
