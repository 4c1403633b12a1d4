package Data;

import java.io.Serializable;
import java.util.Vector;

/**
 * A node of an ordered tree with a name, ordered sons, a parent link that is null at the root, and
 * attributes. Each attribute is a Vector of name, type, state and value, with type "0" for down
 * and "1" for up.
 */
public class EvaluatorTree implements Serializable, Cloneable {

    /**
     * Sons of Tree.
     * The place in Vector indicates the order.
     */
    private Vector sons;
    /**
     * Parent of Tree.
     * If there is no parent, the address is "0". Parent is null.
     */
    private EvaluatorTree parent;
    /**
     * Address of Node
     */
    private String address = null;
    /**
     * Attributes of an EvaluatorTree.
     * Each one is a Vector of name, type, state and value.
     */
    private Vector attributes;
    /**
     * Name of the node with this tree.
     */
    private String name = "";

    /**
     * Creates an empty EvaluatorTree.
     */
    protected EvaluatorTree() {
    }

    /**
     * A tree is allocated with the only node name.
     * 
     * @param treeName Name of the EvaluatorTree as the name of the root.
     */
    public EvaluatorTree(String treeName) {
        this.sons = new Vector();
        this.attributes = new Vector();
        this.name = treeName;
    }

    /**
     * Ordering a attribute with the name and the type to the root of the tree.
     * If there already exists an Attribute with this name, it is overwriten with the new one.
     * State and value of the new attribute are null.
     * 
     * @param name Name of the attribute
     * @param type Type of the attribute
     */
    public void addAttribute(String name, boolean type) {
        // true is stored as "0" and false as "1". Replacing an attribute of the same name discards
        // its old state and value, which EvaluatorParallel.reset relies on to clear the tree.
        Vector attribute = new Vector();
        attribute.add(name);
        if (type) {
            attribute.add("0"); // type is down
        } else {
            attribute.add("1"); // type is up
        }
        attribute.add(null); // state
        attribute.add(null); // Value
        for (int i = 0; i < attributes.size(); i++) {
            if (((Vector) (attributes.elementAt(i))).elementAt(0).equals(name)) {
                attributes.setElementAt(attribute, i);
                return;
            }
        }
        attributes.add(attribute);
    }

    /**
     * Getting the value of the attribute.
     * 
     * @param target Attribute for target
     * @return The Object of the attribute, or null if no attribute with name exists, or no Object exists.
     */
    public Object getValueOf(String target) {
        // Returns the first entry with that name, while getValueOfAttribute returns the last. They
        // differ only when a name occurs twice, which entries added straight through
        // getAttributes() allow.
        for (int i = 0; i < attributes.size(); i++) {
            if (((String) ((Vector) (attributes.elementAt(i))).elementAt(0)).equals(target)) {
                return ((Vector) (attributes.elementAt(i))).elementAt(3);
            }
        }
        return null;
    }

    /**
     * Seting the Value of the attribute to the value.
     * If there is no attribute, nothing happens.
     * 
     * @param target Attribute for this EvaluatorTree.
     * @param value Value of Evaluator.
     */
    public void setValueOf(String target, Object value) {
        // Updates every entry with that name and leaves its state unchanged.
        for (int i = 0; i < attributes.size(); i++) {
            if (((String) ((Vector) (attributes.elementAt(i))).elementAt(0)).equals(target)) {
                ((Vector) (attributes.elementAt(i))).setElementAt(value, 3);
            }
        }
    }

    /**
     * Getting the Type of the attribute with target to the node.
     * 
     * @param target Attribute
     * @return true, if the attribute is not found or the Type of this one is down.
     */
    public boolean getTypeOf(String target) {
        for (int i = 0; i < attributes.size(); i++) {
            if (((String) ((Vector) (attributes.elementAt(i))).elementAt(0)).equals(target)) {
                if (((String) ((Vector) (attributes.elementAt(i))).elementAt(1)).equals("0")) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Setting the Type of the atribut with target to type.
     * 
     * @param target Attribute
     * @param type Type of EvaluatorTree
     */
    public void setTypeOf(String target, boolean type) {
        for (int i = 0; i < attributes.size(); i++) {
            if (((String) ((Vector) (attributes.elementAt(i))).elementAt(0)).equals(target)) {
                if (type) {
                    ((Vector) (attributes.elementAt(i))).setElementAt("0", 1); // type is down
                } else {
                    ((Vector) (attributes.elementAt(i))).setElementAt("1", 1); // type is up
                }
            }
        }
    }

    /**
     * Setting the State of the Attribute target.
     * 
     * @param target Name of the attribute
     * @param state New state of the attribute
     */
    public void setStateOf(String target, String state) {
        for (int i = 0; i < attributes.size(); i++) {
            if (((String) ((Vector) (attributes.elementAt(i))).elementAt(0)).equals(target)) {
                ((Vector) (attributes.elementAt(i))).setElementAt(state, 2);
            }
        }
    }

    /**
     * Getting the State of the attribute target.
     * 
     * @param target Name of the attribute
     * @return null if no attribute exists, otherwise the State.
     */
    public String getStateOf(String target) {
        for (int i = 0; i < attributes.size(); i++) {
            if (((String) ((Vector) (attributes.elementAt(i))).elementAt(0)).equals(target)) {
                return (String) (((Vector) (attributes.elementAt(i))).elementAt(2));
            }
        }
        return null;
    }

    /**
     * Getting the number of sons.
     * 
     * @return Number of sons of this tree.
     */
    public int getNumberOfSons() {
        return sons.size();
    }

    /**
     * This tree is added a son as the last not filled port.
     * The added tree is set as son of the actual tree.
     * 
     * 
     * @param son EvalorTree to add.
     */
    public void addSon(EvaluatorTree son) {
        // The son is appended, so its index is the previous number of sons; it is not removed from
        // the sons of any earlier parent.
        sons.add(son);
        son.setParent(this);
    }

    /**
     * Getting the i.th son of the actual node. This means the son port with rank i with seizing the
     * first one 0.
     * 
     * 
     * @param i Index of the son
     * @return The EvaluatorTree of Son i.
     */
    public EvaluatorTree getSon(int i) {
        return (EvaluatorTree) sons.elementAt(i);
    }

    /**
     * Getting the name of the node.
     * 
     * @return The name of the root of the actual tree.
     */
    public String getName() {
        return name;
    }

    /**
     * Getting all attributes of the actual node.
     * 
     * @return The attributes of the actual tree as Vector.
     */
    public Vector getAttributes() {
        // Returns the node's own Vector, so changes made through it change the node.
        return attributes;
    }

    /**
     * Ordering a new parent to the tree.
     * 
     * 
     * @param parent The to be set Parent.
     */
    public void setParent(EvaluatorTree parent) {
        this.parent = parent;
    }

    /**
     * Getting the father of the actual node. It can also be null to it.
     * 
     * @return The father of the actual node.
     */
    public EvaluatorTree getParent() {
        return this.parent;
    }

    /**
     * Getting the Address of the actual node.
     * 
     * @return The Address of the actual node.
     */
    public String getAddress() {
        // The address is computed once and cached, so later moves or reordering do not change it.
        // The first son of the root's second son gets "0.1.0".
        if (address != null) {
            return address;
        }
        // The root has always address "0".
        if (this.getParent() == null) {
            // The root's "0" is not cached, so a root later attached as a son still computes a
            // full address.
            return "0";
        }
        address = this.getParent().getAddress() + ".";
        for (int i = 0; i < this.getParent().getNumberOfSons(); i++) {
            if (this.getParent().getSon(i) == this) {
                address = address + i;
            }
        }
        return address;
    }

    /**
     * The EvaluatorTree offers all sons.
     * 
     * 
     * @return a Vector of EvaluatorTrees, which contain the sons.
     */
    public Vector getSons() {
        return sons;
    }

    /**
     * The EvaluatorTree offers a value from attribute with target.
     *
     * @param  target  the name of the attribute.
     * @return  Object the Value associated with the attribute.
     */
    public Object getValueOfAttribute(String target) {
        Object ret = null;
        for (int i = 0; i < attributes.size(); i++) {
            if (((Vector) attributes.elementAt(i)).elementAt(0).equals(target)) {
                ret = ((Vector) attributes.elementAt(i)).elementAt(3);
            }
        }
        return ret;
    }

    /**
     * The EvaluatorTree offers cloning the tree.
     * The attributes and all sons are copied to the new tree.
     */
    public Object clone() {
        // Vector.clone is shallow, so the copy shares the value objects. Sons are cloned
        // recursively and attached with addSon, so their parents point into the copy. The copy's
        // root has no parent and no cached address.
        EvaluatorTree cloneTree = new EvaluatorTree(this.getName());
        Vector cAtt = cloneTree.getAttributes();
        for (int j = 0; j < attributes.size(); j++) {
            cAtt.addElement(((Vector) attributes.elementAt(j)).clone());
        }

        for (int j = 0; j < sons.size(); j++) {
            cloneTree.addSon((EvaluatorTree) getSon(j).clone());
        }

        return cloneTree;
    }
}
