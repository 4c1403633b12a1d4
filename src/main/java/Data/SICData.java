package Data;

import java.io.File;
import java.io.IOException;


/**
 * The class SICData is able to save its data with the method save (file). <br><br>
 *
 */
abstract class SICData {

   /**
    * safes the data into a file
    *
    * @param file  file which to write
    * @throws IOException if no permitted rights, file destroyed, ...
    */
   abstract void save(File file) throws IOException;

   /**
    * safes the data into a file
    *
    * @param file  name of the file which to write
    * @throws IOException if no permitted rights, file destroyed, ...
    */
   abstract void save(String file) throws IOException;
}
