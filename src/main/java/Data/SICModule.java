package Data;

import java.io.File;
import java.io.IOException;


/**
 * Package-private contract for a module that takes an input, runs, and writes a result. Each File
 * overload has a String twin taking the file's name. start() without a file runs on the input set
 * by setInput, and start returns whether reading and writing succeeded.
 */
abstract class SICModule {

   /**
    *
    *
    * @param file  sets a file as an input
    * @throws IOException if no permitted rights
    */
   abstract void setInput(File file) throws IOException;

   /**
    *
    *
    * @param file  sets the file with this name as an input
    * @throws IOException if no permitted rights
    */
   abstract void setInput(String file) throws IOException;

   /**
    *
    *
    * @param file  file which to write
    * @throws IOException if no permitted rights
    */
   abstract void saveResult(File file) throws IOException;

   /**
    *
    *
    * @param file  name of the file which to write
    * @throws IOException if no permitted rights
    */
   abstract void saveResult(String file) throws IOException;

   /**
    * starts the module with a given file
    *
    * @param file  Inputfile
    * @return boolean  if reading, writing was sucessfully
    * @throws IOException if no permitted rights
    */
   abstract boolean start(File file) throws IOException;

   /**
    * starts the module with the file of the given name
    *
    * @param file  name of the Inputfile
    * @return boolean  if reading, writing was sucessfully
    * @throws IOException if no permitted rights
    */
   abstract boolean start(String file) throws IOException;

   /**
    *  starts the module with the input already set.
    *
    * @return boolean  if reading, writing was sucessfully
    */
   abstract boolean start();

   /**
    * gets the generated result of the module as a string.
    *
    * @return string  string from the result
    */
   abstract String getResultAsString();

   /**
    * Gets the input with which the module is operated
    *
    * @return input
    * @see SICData
    */
   abstract SICData getInput();
}
