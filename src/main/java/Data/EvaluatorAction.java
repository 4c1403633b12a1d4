package Data;

/**
 * Evaluates the attributes of an EvaluatorTree, step by step.
 */
public interface EvaluatorAction {

    public void setTree( EvaluatorTree tree );
    
    public EvaluatorTree getTree();
    
    public void evaluate( String address );

    public String nextStep();

    public String doAll();

    public void reset();

    public void back();

    public boolean switchHandMode();
}
