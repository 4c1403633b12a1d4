package Data;

/**
 * Evaluates an infix term over an EvaluatorTree, step by step.
 */
public interface EvaluatorAction {

    public void setTree( EvaluatorTree tree );
    
    public EvaluatorTree getTree();
    
    public void evaluate( String infixedTerm );

    public String nextStep();

    public String doAll();

    public void reset();

    public void back();

    public boolean switchHandMode();
}
