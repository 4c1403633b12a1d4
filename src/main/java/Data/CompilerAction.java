/*
 * Runnable compiler step that takes an input and an Observer and exposes a result.
 */
package Data;

import java.util.Observer;

public interface CompilerAction extends Runnable {

   public void setInput(Object input);

   public void setObserver(Observer obs);

   public void run();

   public Object getResult();

}
